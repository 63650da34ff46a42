/*
 * Answers read queries and runs moderation and treasury actions against whichever world state the
 * supplier currently returns. It turns domain objects such as nations, claims and war records into
 * plain API view types keyed by UUID. Each public method fetches the state first, and when it is
 * null returns an empty or neutral result (empty collection, 0, false or UNAVAILABLE) instead of
 * throwing. Methods that edit a nation write it back to the registry, and events are published
 * only after the state has changed. Membership actions also need the server and are handed to
 * NationMemberActions.
 */
package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.api.ClaimView;
import dev.zendenex.nationsandwars.api.NationActionResult;
import dev.zendenex.nationsandwars.api.NationView;
import dev.zendenex.nationsandwars.api.WarRecordView;
import dev.zendenex.nationsandwars.api.WarringNationsAPI;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.command.NationMemberActions;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationLogEntry;
import dev.zendenex.nationsandwars.nation.NationMember;
import dev.zendenex.nationsandwars.nation.NationNames;
import dev.zendenex.nationsandwars.war.WarRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;

/**
 * The live implementation of {@link WarringNationsAPI}, backed by the current world state.
 */
public final class WnApiImpl implements WarringNationsAPI {

    /**
     * Both suppliers are read on every call rather than cached, so each call works against the
     * current world, and each method checks the result for null.
     */
    private final Supplier<WnWorldState> state;
    private final Supplier<MinecraftServer> server;

    public WnApiImpl(Supplier<WnWorldState> state, Supplier<MinecraftServer> server) {
        this.state = state;
        this.server = server;
    }

    @Override public Optional<NationView> nationById(UUID id) {
        WnWorldState ws = state.get();
        if (ws == null) return Optional.empty();
        // The UUID is wrapped as a NationId for the lookup, and an unknown id gives an empty
        // Optional.
        return ws.nations().findById(NationId.of(id)).map(n -> toView(ws, n));
    }

    @Override public Optional<NationView> nationOf(UUID playerId) {
        WnWorldState ws = state.get();
        if (ws == null) return Optional.empty();
        // A player who belongs to no nation gives an empty Optional.
        return ws.nations().findByPlayer(playerId).map(n -> toView(ws, n));
    }

    @Override public List<NationView> allNations() {
        WnWorldState ws = state.get();
        if (ws == null) return List.of();
        // Each nation goes through toView, which scans every active war, so the cost grows with
        // nations times active wars.
        return ws.nations().all().stream().map(n -> toView(ws, n)).collect(Collectors.toList());
    }

    @Override public Optional<UUID> claimOwner(String dimension, int chunkX, int chunkZ) {
        WnWorldState ws = state.get();
        if (ws == null) return Optional.empty();
        // Only the owning nation's raw UUID is exposed, and an unclaimed chunk gives empty.
        return ws.claims().owner(ClaimKey.of(dimension, chunkX, chunkZ)).map(NationId::value);
    }

    @Override public boolean areAllied(UUID a, UUID b) {
        WnWorldState ws = state.get();
        // Only the ALLY state counts; any other relation, or no world, yields false.
        return ws != null
                && ws.diplomacy().relation(NationId.of(a), NationId.of(b)) == RelationState.ALLY;
    }

    @Override public boolean areAtWar(UUID a, UUID b) {
        WnWorldState ws = state.get();
        return ws != null && ws.wars().areAtWar(NationId.of(a), NationId.of(b));
    }

    @Override public List<ClaimView> claimsOf(UUID nationId) {
        WnWorldState ws = state.get();
        if (ws == null) return List.of();
        // Claim keys are copied into ClaimView values holding the dimension and chunk coordinates,
        // not block coordinates.
        return ws.claims().claimsFor(NationId.of(nationId)).stream()
                .map(k -> new ClaimView(k.dimension(), k.chunkX(), k.chunkZ()))
                .collect(Collectors.toList());
    }

    @Override public List<ClaimView> protectedAssetsOf(UUID nationId) {
        WnWorldState ws = state.get();
        if (ws == null) return List.of();
        return ws.protectedAssets().protectedFor(NationId.of(nationId)).stream()
                .map(k -> new ClaimView(k.dimension(), k.chunkX(), k.chunkZ()))
                .collect(Collectors.toList());
    }

    @Override public boolean isProtectedAsset(String dimension, int chunkX, int chunkZ) {
        WnWorldState ws = state.get();
        return ws != null
                && ws.protectedAssets().isProtected(ClaimKey.of(dimension, chunkX, chunkZ));
    }

    @Override public long treasuryOf(UUID nationId) {
        WnWorldState ws = state.get();
        if (ws == null) return 0L;
        // An unknown nation reads as 0, the same as an empty treasury, so this value alone does
        // not tell the two apart.
        return ws.nations().findById(NationId.of(nationId))
                .map(n -> n.balance())
                .orElse(0L);
    }

    /**
     * Returns the change actually applied, measured as balance after minus balance before. For
     * example, a balance of 100 with a delta of -30 returns -30. A missing world or nation returns
     * 0 and changes nothing.
     */
    @Override public long adjustTreasury(UUID nationId, long delta) {
        WnWorldState ws = state.get();
        if (ws == null) return 0L;
        var nationOpt = ws.nations().findById(NationId.of(nationId));
        if (nationOpt.isEmpty()) return 0L;
        var nation = nationOpt.get();
        long before = nation.balance();
        var events = nation.addBalance(delta);
        // The edited nation is stored back before its events go out, so listeners that read the
        // registry see the new balance.
        ws.nations().add(nation);
        // Publish AFTER the state change (publish-on-success).
        ws.bus().publishAll(events);
        return nation.balance() - before;
    }

    @Override public Map<UUID, String> relationsOf(UUID nationId) {
        WnWorldState ws = state.get();
        if (ws == null) return Map.of();
        Map<UUID, String> out = new HashMap<>();
        // Relation states are exported by enum name into a fresh HashMap that belongs to the
        // caller.
        ws.diplomacy().relationsOf(NationId.of(nationId))
                .forEach((other, rel) -> out.put(other.value(), rel.name()));
        return out;
    }

    @Override public List<WarRecordView> warHistoryOf(UUID nationId, int limit) {
        WnWorldState ws = state.get();
        if (ws == null) return List.of();
        // A negative limit is clamped to 0, giving an empty list instead of the
        // IllegalArgumentException that Stream.limit throws for negatives.
        return ws.warHistory().involving(NationId.of(nationId)).stream()
                .limit(Math.max(0, limit))
                .map(WnApiImpl::toWarRecordView)
                .collect(Collectors.toList());
    }

    /**
     * Flattens a record into view fields, turning ids into UUIDs and enums into names; winner and
     * loser become null when the record has none.
     */
    private static WarRecordView toWarRecordView(WarRecord r) {
        return new WarRecordView(
                r.warId().value(),
                r.attacker().value(), r.attackerName(),
                r.defender().value(), r.defenderName(),
                r.winner() == null ? null : r.winner().value(),
                r.loser() == null ? null : r.loser().value(),
                r.model().name(), r.reason().name(),
                r.chunksAnnexed(), r.endedAt());
    }

    @Override public List<String> activityLogOf(UUID nationId, int limit) {
        WnWorldState ws = state.get();
        if (ws == null) return List.of();
        // The limit is clamped the same way, and only each entry's message text is returned.
        return ws.nationLog().recent(NationId.of(nationId), Math.max(0, limit)).stream()
                .map(NationLogEntry::message)
                .collect(Collectors.toList());
    }

    /**
     * Acts on the first pending war for this attacker in allPending order and returns false when
     * there is none. Unlike the deny path, it leaves the war in the registry.
     */
    @Override public boolean approveWarByAttacker(UUID attackerNationId) {
        WnWorldState ws = state.get();
        if (ws == null) return false;
        NationId attackerId = NationId.of(attackerNationId);
        return ws.wars().allPending().stream()
                .filter(s -> s.attacker().equals(attackerId))
                .findFirst()
                .map(s -> {
                    ws.bus().publishAll(s.approve());
                    return true;
                })
                .orElse(false);
    }

    @Override public boolean denyWarByAttacker(UUID attackerNationId) {
        WnWorldState ws = state.get();
        if (ws == null) return false;
        NationId attackerId = NationId.of(attackerNationId);
        return ws.wars().allPending().stream()
                .filter(s -> s.attacker().equals(attackerId))
                .findFirst()
                .map(s -> {
                    // The deny events are published while the war is still registered, and it is
                    // removed afterwards.
                    ws.bus().publishAll(s.deny());
                    ws.wars().remove(s.id());
                    return true;
                })
                .orElse(false);
    }

    /**
     * Once a request is found, every rejection drops it as well. A founder who already has a
     * nation, a name that fails validation, or a name matching an existing nation all return false
     * and leave no stale entry.
     */
    @Override public boolean approveNationCreation(UUID founderId) {
        WnWorldState ws = state.get();
        if (ws == null) return false;
        var entryOpt = ws.pendingNations().forFounder(founderId);
        if (entryOpt.isEmpty()) return false;
        var entry = entryOpt.get();
        if (ws.nations().findByPlayer(founderId).isPresent()) {
            ws.pendingNations().remove(founderId);
            return false;
        }
        String err = NationNames.validate(entry.name());
        if (err != null) {
            ws.pendingNations().remove(founderId);
            return false;
        }
        // The clash check ignores case, so an existing "Rome" blocks a request for "ROME".
        if (ws.nations().all().stream().anyMatch(n -> n.name().equalsIgnoreCase(entry.name()))) {
            ws.pendingNations().remove(founderId);
            return false;
        }
        // Any exception while minting the id or creating the nation discards the request and
        // reports false rather than propagating.
        try {
            var nationId = ws.nations().mintNationId(founderId, entry.name());
            var events = Nation.create(
                    ws.nations(), nationId, entry.name(), founderId);
            // The request is cleared before publishing, and CreationApproved is published after
            // the creation events.
            ws.pendingNations().remove(founderId);
            ws.bus().publishAll(events);
            ws.bus().publish(new NationEvents
                    .CreationApproved(founderId, nationId, entry.name()));
            return true;
        } catch (Exception e) {
            ws.pendingNations().remove(founderId);
            return false;
        }
    }

    @Override public boolean denyNationCreation(UUID founderId) {
        WnWorldState ws = state.get();
        if (ws == null) return false;
        var entryOpt = ws.pendingNations().forFounder(founderId);
        // The removal doubles as the existence check. The entry was read beforehand so its name is
        // still available for CreationDenied.
        if (!ws.pendingNations().remove(founderId)) return false;
        ws.bus().publish(new NationEvents
                .CreationDenied(founderId, entryOpt.get().name()));
        return true;
    }

    @Override public boolean approveBannerChange(UUID nationId) {
        WnWorldState ws = state.get();
        if (ws == null) return false;
        var entryOpt = ws.pendingBanners().forNation(nationId);
        if (entryOpt.isEmpty()) return false;
        var entry = entryOpt.get();
        var nationOpt = ws.nations().findById(
                NationId.of(nationId));
        // A banner request for a nation that no longer exists is dropped and returns false.
        if (nationOpt.isEmpty()) {
            ws.pendingBanners().remove(nationId);
            return false;
        }
        var nation = nationOpt.get();
        // Applies the submitted pixels, saves the nation and clears the request, then publishes
        // the banner events followed by BannerApproved naming the submitter.
        var events = nation.setCustomBanner(entry.pixels());
        ws.nations().add(nation);
        ws.pendingBanners().remove(nationId);
        ws.bus().publishAll(events);
        ws.bus().publish(new NationEvents
                .BannerApproved(NationId.of(nationId),
                                entry.submitter()));
        return true;
    }

    @Override public boolean denyBannerChange(UUID nationId) {
        WnWorldState ws = state.get();
        if (ws == null) return false;
        var entryOpt = ws.pendingBanners().forNation(nationId);
        // Same pattern as denying a nation: the removal decides the result, and the entry read
        // first supplies the submitter.
        if (!ws.pendingBanners().remove(nationId)) return false;
        ws.bus().publish(new NationEvents
                .BannerDenied(NationId.of(nationId),
                              entryOpt.get().submitter()));
        return true;
    }

    @Override public NationActionResult kickMember(UUID actorPlayerId, String targetName) {
        WnWorldState ws = state.get();
        MinecraftServer srv = server.get();
        // Both the world and the server are required; if either is missing, UNAVAILABLE is
        // returned without calling NationMemberActions.
        if (ws == null || srv == null) return NationActionResult.UNAVAILABLE;
        return NationMemberActions.kick(
                ws, srv, actorPlayerId, targetName);
    }

    @Override public NationActionResult inviteMember(UUID actorPlayerId, String targetName) {
        WnWorldState ws = state.get();
        MinecraftServer srv = server.get();
        if (ws == null || srv == null) return NationActionResult.UNAVAILABLE;
        return NationMemberActions.invite(
                ws, srv, actorPlayerId, targetName);
    }

    /**
     * Member ids go into an unmodifiable set, and atWar is true when any active war involves the
     * nation. The claim count comes from the claim registry and the colour is passed as an ARGB
     * int.
     */
    private static NationView toView(WnWorldState ws, Nation n) {
        Set<UUID> memberIds = n.members().stream()
                .map(NationMember::playerId)
                .collect(Collectors.toUnmodifiableSet());
        boolean atWar = ws.wars().allActive().stream().anyMatch(w -> w.involves(n.id()));
        return new NationView(n.id().value(), n.name(), n.tag(), n.leader(), memberIds,
                n.level(), ws.claims().claimCountFor(n.id()), atWar, n.color().argb(), n.customBanner(), n.balance());
    }
}
