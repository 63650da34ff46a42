/*
 * Adapts the WarringNationsAPI interface to the mod's world state by turning raw UUIDs into domain
 * ids such as NationId, WarId, VillageId and GovEntityId, and turning domain objects into the api
 * view records. Methods re-read the world-state, server and tick-service suppliers on every call,
 * so nothing is cached between calls. When the state is missing, a method returns a neutral answer
 * (false, 0, an empty collection or Optional, or an UNAVAILABLE result) instead of throwing. Most
 * mutations share one pattern: a store or entity returns a list of events, a modified nation is
 * written back to its store, and the events are published on the state's bus, with an empty list
 * usually reported as failure. Player-facing actions such as kick, invite, create, disband,
 * declare war and betting are handed to helpers in the command package along with the state and
 * server.
 */
package dev.zendenex.warringnations;

import dev.zendenex.warringnations.api.ClaimView;
import dev.zendenex.warringnations.api.NationView;
import dev.zendenex.warringnations.api.WarRecordView;
import dev.zendenex.warringnations.api.WarringNationsAPI;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.gov.GovEntity;
import dev.zendenex.warringnations.gov.GovMembership;
import dev.zendenex.warringnations.gov.GovProposal;
import dev.zendenex.warringnations.gov.GovSubject;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationLogEntry;
import dev.zendenex.warringnations.nation.NationMember;
import dev.zendenex.warringnations.nation.NationNames;
import dev.zendenex.warringnations.war.WarRecord;
import dev.zendenex.warringnations.war.composable.ComposableWarTickService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class WnApiImpl implements WarringNationsAPI {

    /**
     * Returns null until the world state exists; every method that reads it checks for null before
     * touching any store.
     */
    private final Supplier<WnWorldState> state;
    /**
     * Null is tolerated unevenly: some methods give up without a server, while grantGovMembership
     * and runGovProcedure fall back to tick 0 and, in the second case, a broadcast that does
     * nothing.
     */
    private final Supplier<MinecraftServer> server;
    /** Live engine registry, resolved on each query. Gates the live-war
     *  {@code objectiveProgressOf}/{@code siegeStatusOf} queries. */
    private final Supplier<ComposableWarTickService> ticks;

    /**
     * With this constructor the tick-service supplier always yields null, so objectiveProgressOf
     * and siegeStatusOf return empty results while every other query works normally.
     */
    public WnApiImpl(Supplier<WnWorldState> state, Supplier<MinecraftServer> server) {
        this(state, server, () -> null);
    }

    /**
     * The suppliers are stored without being called. Nothing is read until a method runs, so a
     * supplier may still return null at construction time.
     */
    public WnApiImpl(Supplier<WnWorldState> state, Supplier<MinecraftServer> server,
                     Supplier<ComposableWarTickService> ticks) {
        this.state = state;
        this.server = server;
        this.ticks = ticks;
    }

    @Override
    public dev.zendenex.warringnations.api.data.WnCustomData customData() {
        // Returning WnCustomData.NONE rather than null gives callers a non-null value even before
        // the world state is loaded.
        WnWorldState s = state.get();
        return s == null ? dev.zendenex.warringnations.api.data.WnCustomData.NONE : s.customData();
    }

    @Override
    public boolean setTier(UUID nationId, int tierOrdinal) {
        // The ordinal is used directly as an index into NationTier.values(), so it must lie
        // between 0 and the number of tiers minus one; any other value makes the array access
        // throw. Unlike grantNationXp, this returns true even if setTier produces no events.
        WnWorldState s = state.get();
        if (s == null) return false;
        var nation = s.nations().findById(NationId.of(nationId)).orElse(null);
        if (nation == null) return false;
        var tiers = dev.zendenex.warringnations.nation.NationTier.values();
        var events =
            nation.setTier(tiers[tierOrdinal]);
        // The modified nation is written back with add before its events go out, so the store
        // already holds the updated nation when listeners run.
        s.nations().add(nation);
        s.bus().publishAll(events);
        return true;
    }

    @Override
    public boolean grantNationXp(UUID nationId, int amount) {
        // Zero and negative amounts are rejected before any lookup, so this method can never
        // remove XP.
        if (amount <= 0) return false;
        WnWorldState s = state.get();
        if (s == null) return false;
        var nation = s.nations().findById(NationId.of(nationId)).orElse(null);
        if (nation == null) return false;
        var events = nation.addXp(amount);
        // An empty event list counts as "nothing changed": the method returns false without
        // writing the nation back or publishing anything.
        if (events.isEmpty()) return false;
        s.nations().add(nation);
        s.bus().publishAll(events);
        return true;
    }

    @Override
    public boolean establishSubordination(UUID sub, UUID sov, String reason) {
        // Both nations must already exist. Any IllegalArgumentException or IllegalStateException
        // thrown by establish becomes false, and since publishAll runs only after establish
        // returns, nothing is published in that case.
        WnWorldState s = state.get();
        if (s == null) return false;
        if (s.nations().findById(NationId.of(sub)).isEmpty()) return false;
        if (s.nations().findById(NationId.of(sov)).isEmpty()) return false;
        try {
            s.bus().publishAll(
                s.subordination().establish(
                    NationId.of(sub), NationId.of(sov), reason));
            return true;
        } catch (IllegalArgumentException | IllegalStateException e) {
            return false;
        }
    }

    @Override
    public boolean releaseSubordination(UUID sub) {
        // The events are published even when the list is empty. The result is true only when
        // release produced at least one event.
        WnWorldState s = state.get();
        if (s == null) return false;
        var events =
            s.subordination().release(NationId.of(sub));
        s.bus().publishAll(events);
        return !events.isEmpty();
    }

    @Override
    public Optional<UUID> parentNationOf(UUID nationId) {
        // The parent is looked up through the subordination store and unwrapped from NationId to a
        // raw UUID. The result is empty when there is no state or no parent.
        WnWorldState s = state.get();
        if (s == null) return Optional.empty();
        return s.subordination().parentOf(NationId.of(nationId))
            .map(NationId::value);
    }

    @Override
    public Set<UUID> subordinateNationsOf(UUID nationId) {
        // Only direct subordinates, via directSubordinatesOf. The result is an unmodifiable set,
        // so callers can't add to or remove from it.
        WnWorldState s = state.get();
        if (s == null) return Set.of();
        return s.subordination()
            .directSubordinatesOf(NationId.of(nationId)).stream()
            .map(NationId::value)
            .collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public Set<UUID> allSubordinateNationsOf(UUID nationId) {
        // Same shape as subordinateNationsOf, but built from allSubordinatesOf rather than
        // directSubordinatesOf.
        WnWorldState s = state.get();
        if (s == null) return Set.of();
        return s.subordination()
            .allSubordinatesOf(NationId.of(nationId)).stream()
            .map(NationId::value)
            .collect(Collectors.toUnmodifiableSet());
    }

    @Override
    public boolean isSubordinateNationOf(UUID sub, UUID sov) {
        WnWorldState s = state.get();
        if (s == null) return false;
        return s.subordination()
            .isSubordinateOf(NationId.of(sub), NationId.of(sov));
    }

    @Override
    public Optional<NationView> nationById(UUID nationId) {
        // Each match is expanded through toView, which also reads claims, active wars, capital and
        // treasury.
        WnWorldState s = state.get();
        if (s == null) return Optional.empty();
        return s.nations().findById(NationId.of(nationId)).map(n -> toView(s, n));
    }

    @Override
    public Optional<NationView> nationOf(UUID playerId) {
        WnWorldState s = state.get();
        if (s == null) return Optional.empty();
        // Looks up the nation by a member's player UUID, not by nation id.
        return s.nations().findByPlayer(playerId).map(n -> toView(s, n));
    }

    @Override
    public List<NationView> allNations() {
        // Calls toView once per nation, and each toView call scans every active war, so the cost
        // grows with the number of nations times the number of active wars.
        WnWorldState s = state.get();
        if (s == null) return List.of();
        return s.nations().all().stream().map(n -> toView(s, n)).collect(Collectors.toList());
    }

    @Override
    public Optional<UUID> claimOwner(String dim, int cx, int cz) {
        // The dimension string and chunk coordinates together form one ClaimKey. An unclaimed
        // chunk gives an empty result.
        WnWorldState s = state.get();
        if (s == null) return Optional.empty();
        return s.claims().owner(ClaimKey.of(dim, cx, cz)).map(NationId::value);
    }

    @Override
    public boolean areAllied(UUID a, UUID b) {
        // Only RelationState.ALLY counts. Every other relation state, including war, returns false
        // here.
        WnWorldState s = state.get();
        if (s == null) return false;
        return s.diplomacy().relation(NationId.of(a), NationId.of(b)) == RelationState.ALLY;
    }

    @Override
    public boolean areAtWar(UUID a, UUID b) {
        // War status comes from the composable war store, not from the diplomacy relations that
        // areAllied reads.
        WnWorldState s = state.get();
        if (s == null) return false;
        return s.composableWars().isAtWar(NationId.of(a), NationId.of(b));
    }

    @Override
    public List<ClaimView> claimsOf(UUID nationId) {
        // Each ClaimKey is copied field by field into a ClaimView with the same dimension and
        // chunk coordinates.
        WnWorldState s = state.get();
        if (s == null) return List.of();
        return s.claims().claimsFor(NationId.of(nationId)).stream()
            .map(k -> new ClaimView(k.dimension(), k.chunkX(), k.chunkZ()))
            .collect(Collectors.toList());
    }

    @Override
    public List<ClaimView> protectedAssetsOf(UUID nationId) {
        // Protected assets come from their own store, separate from ordinary claims, but use the
        // same ClaimView shape.
        WnWorldState s = state.get();
        if (s == null) return List.of();
        return s.protectedAssets().protectedFor(NationId.of(nationId)).stream()
            .map(k -> new ClaimView(k.dimension(), k.chunkX(), k.chunkZ()))
            .collect(Collectors.toList());
    }

    @Override
    public boolean isProtectedAsset(String dim, int cx, int cz) {
        WnWorldState s = state.get();
        if (s == null) return false;
        return s.protectedAssets().isProtected(ClaimKey.of(dim, cx, cz));
    }

    @Override
    public long treasuryOf(UUID nationId) {
        // A return value of 0 does not tell a missing state, a missing nation, a missing balance
        // and a real zero balance apart.
        WnWorldState s = state.get();
        if (s == null) return 0;
        return s.nations().findById(NationId.of(nationId))
            .flatMap(n -> s.treasury().balanceOf(n))
            .orElse(0L);
    }

    @Override
    public long adjustTreasury(UUID nationId, long delta) {
        // A zero delta returns 0 before any lookup, so no treasury events are created for a no-op.
        WnWorldState s = state.get();
        if (s == null || delta == 0) return 0;
        var nation = s.nations().findById(NationId.of(nationId)).orElse(null);
        if (nation == null) return 0;
        // A fresh random UUID gives each adjustment a distinct reference string, even when two
        // calls use the same amount.
        String reference = "apiadjust:" + UUID.randomUUID();
        // The sign of delta picks the operation, and debit receives the magnitude: a delta of -250
        // becomes debit(nation, 250, ...), while +250 becomes credit(nation, 250, ...).
        var events = delta > 0
            ? s.treasury().credit(nation, delta, reference, "WarringNationsAPI#adjustTreasury")
            : s.treasury().debit(nation, -delta, reference, "WarringNationsAPI#adjustTreasury");
        // The events are published before the result is computed from the same list, so listeners
        // see the change whatever the caller does with the return value.
        s.bus().publishAll(events);
        // The result is the delta carried by the first BalanceChanged event in the list. If the
        // treasury returned no such event, the method returns 0 even though other events may have
        // been published.
        return events.stream()
            .filter(e -> e instanceof NationEvents.BalanceChanged)
            .map(e -> (NationEvents.BalanceChanged) e)
            .mapToLong(NationEvents.BalanceChanged::delta).findFirst().orElse(0);
    }

    @Override
    public Map<UUID, String> relationsOf(UUID nationId) {
        WnWorldState s = state.get();
        if (s == null) return Map.of();
        // A new HashMap is built on every call, so a caller can modify it without touching the
        // diplomacy state. The no-state branch returns the immutable Map.of() instead.
        Map<UUID, String> out = new HashMap<>();
        s.diplomacy().relationsOf(NationId.of(nationId))
            .forEach((id, rel) -> out.put(id.value(), rel.name()));
        return out;
    }

    @Override
    public List<WarRecordView> warHistoryOf(UUID nationId, int limit) {
        WnWorldState s = state.get();
        if (s == null) return List.of();
        // A negative limit is clamped to 0, which yields an empty list. The order is whatever
        // involving() returns.
        return s.warHistory().involving(NationId.of(nationId)).stream()
            .limit(Math.max(0, limit))
            .map(WnApiImpl::toWarRecordView)
            .collect(Collectors.toList());
    }

    @Override
    public List<String> activityLogOf(UUID nationId, int limit) {
        WnWorldState s = state.get();
        if (s == null) return List.of();
        // The limit is clamped before it reaches recent(), so the log store never sees a negative
        // count. Only each entry's message text is returned.
        return s.nationLog().recent(NationId.of(nationId), Math.max(0, limit)).stream()
            .map(NationLogEntry::message)
            .collect(Collectors.toList());
    }

    private static WarRecordView toWarRecordView(WarRecord r) {
        // Winner and loser stay null in the view when the record has none, instead of being
        // unwrapped. The end reason is reduced to its enum name.
        return new WarRecordView(
            r.warId().value(),
            r.attacker().value(),
            r.attackerName(),
            r.defender().value(),
            r.defenderName(),
            r.winner()   == null ? null : r.winner().value(),
            r.loser()    == null ? null : r.loser().value(),
            r.warTypeId(),
            r.reason().name(),
            r.chunksAnnexed(),
            r.endedAt()
        );
    }

    @Override
    public boolean approveWarByAttacker(UUID attacker) {
        WnWorldState s = state.get();
        if (s == null) return false;
        NationId id = NationId.of(attacker);
        // Only the first pending war in allPending() order whose attacker matches is approved;
        // other pending wars by the same attacker are left alone. The approved war stays in the
        // store.
        return s.composableWars().allPending().stream()
            .filter(w -> w.attacker().equals(id))
            .findFirst()
            .map(w -> {
                // The events returned by approve() are published as they are; success is reported
                // whatever that list holds.
                s.bus().publishAll(w.approve());
                return true;
            })
            .orElse(false);
    }

    @Override
    public boolean denyWarByAttacker(UUID attacker) {
        WnWorldState s = state.get();
        if (s == null) return false;
        NationId id = NationId.of(attacker);
        // The same first-match rule as approveWarByAttacker applies, but the denied war is also
        // removed from the store.
        return s.composableWars().allPending().stream()
            .filter(w -> w.attacker().equals(id))
            .findFirst()
            .map(w -> {
                s.bus().publishAll(w.deny());
                // The war is removed only after its deny events are published, so listeners
                // handling those events can still find it by id.
                s.composableWars().remove(w.id());
                return true;
            })
            .orElse(false);
    }

    @Override
    public boolean approveNationCreation(java.util.UUID founder) {
        WnWorldState s = state.get();
        if (s == null) return false;
        // Without a pending entry for this founder there is nothing to approve, and the pending
        // list is left unchanged.
        var entry = s.pendingNations().forFounder(founder).orElse(null);
        if (entry == null) return false;
        // Each rejection check below also discards the pending entry, so a rejected request has to
        // be submitted again rather than retried.
        if (s.nations().findByPlayer(founder).isPresent()) {
            s.pendingNations().remove(founder);
            return false;
        }
        // A non-null result from NationNames.validate marks the name as invalid.
        if (NationNames.validate(entry.name()) != null) {
            s.pendingNations().remove(founder);
            return false;
        }
        // The duplicate check ignores case: a pending "Rome" is rejected and dropped when a nation
        // called "rome" already exists.
        if (s.nations().all().stream().anyMatch(n -> n.name().equalsIgnoreCase(entry.name()))) {
            s.pendingNations().remove(founder);
            return false;
        }
        try {
            // An entry that carries an existing team id reuses that id and goes through
            // createTrusted. Otherwise a new id is minted from the founder and name, and the
            // nation is built with create.
            NationId id = entry.existingTeamId() != null
                ? entry.existingTeamId()
                : s.nations().mintNationId(founder, entry.name());
            var events = entry.existingTeamId() != null
                ? Nation.createTrusted(s.nations(), id, entry.name(), founder)
                : Nation.create(s.nations(), id, entry.name(), founder);
            // The pending entry is removed only after creation returns without throwing, and
            // before any events are published.
            s.pendingNations().remove(founder);
            s.bus().publishAll(events);
            // CreationApproved is published after all of the creation events, so its listeners run
            // after the nation-creation listeners.
            s.bus().publish(new NationEvents.CreationApproved(founder, id, entry.name()));
            return true;
        } catch (Exception e) {
            s.pendingNations().remove(founder);
            return false;
        }
    }

    @Override
    public boolean denyNationCreation(java.util.UUID founder) {
        // Delegates with a null reason, which the two-argument form treats as "no reason given".
        return denyNationCreation(founder, null);
    }

    @Override
    public boolean denyNationCreation(java.util.UUID founder, String reason) {
        WnWorldState s = state.get();
        if (s == null) return false;
        // The entry is read before remove() discards it, because its name is needed for the
        // CreationDenied event. The return value of remove() alone decides success.
        var entry = s.pendingNations().forFounder(founder).orElse(null);
        if (!s.pendingNations().remove(founder)) return false;
        // A null or blank reason becomes an empty Optional, so listeners never receive a
        // whitespace-only reason.
        java.util.Optional<String> r = reason == null || reason.isBlank()
            ? java.util.Optional.empty()
            : java.util.Optional.of(reason);
        s.bus().publish(new NationEvents.CreationDenied(
            founder, entry.name(), r));
        return true;
    }

    @Override
    public boolean approveBannerChange(java.util.UUID nation) {
        WnWorldState s = state.get();
        if (s == null) return false;
        // Without a pending banner for this nation, nothing changes and the method returns false.
        var entry = s.pendingBanners().forNation(nation).orElse(null);
        if (entry == null) return false;
        var n = s.nations().findById(NationId.of(nation)).orElse(null);
        // If the nation no longer exists, its pending banner is discarded rather than left
        // waiting.
        if (n == null) {
            s.pendingBanners().remove(nation);
            return false;
        }
        // The order matters: set the banner, write the nation back, drop the pending entry,
        // publish the banner-change events, and finally publish BannerApproved naming the
        // submitter.
        var events = n.setCustomBanner(entry.pixels());
        s.nations().add(n);
        s.pendingBanners().remove(nation);
        s.bus().publishAll(events);
        s.bus().publish(new NationEvents.BannerApproved(
            NationId.of(nation), entry.submitter()));
        return true;
    }

    @Override
    public boolean denyBannerChange(java.util.UUID nation) {
        WnWorldState s = state.get();
        if (s == null) return false;
        // The entry is fetched before remove() so its submitter can be named in BannerDenied.
        // Success depends only on whether remove() found something.
        var entry = s.pendingBanners().forNation(nation).orElse(null);
        if (!s.pendingBanners().remove(nation)) return false;
        s.bus().publish(new NationEvents.BannerDenied(
            NationId.of(nation), entry.submitter()));
        return true;
    }

    @Override
    public dev.zendenex.warringnations.api.NationActionResult kickMember(
            java.util.UUID actor, String targetName) {
        WnWorldState s = state.get();
        MinecraftServer server = this.server.get();
        // Kicking needs both the world state and the server; if either is missing, the action is
        // reported as UNAVAILABLE.
        if (s == null || server == null) return dev.zendenex.warringnations.api.NationActionResult.UNAVAILABLE;
        return dev.zendenex.warringnations.command.NationMemberActions.kick(s, server, actor, targetName);
    }

    @Override
    public dev.zendenex.warringnations.api.NationActionResult inviteMember(
            java.util.UUID actor, String targetName) {
        WnWorldState s = state.get();
        MinecraftServer server = this.server.get();
        // Inviting has the same requirements as kicking: both state and server must be present.
        if (s == null || server == null) return dev.zendenex.warringnations.api.NationActionResult.UNAVAILABLE;
        return dev.zendenex.warringnations.command.NationMemberActions.invite(s, server, actor, targetName);
    }

    @Override
    public dev.zendenex.warringnations.api.NationActionResult setMemberRole(
            java.util.UUID actor, java.util.UUID target, String roleName) {
        WnWorldState s = state.get();
        // Role changes need only the world state, so they still work when the server supplier
        // yields null.
        if (s == null) return dev.zendenex.warringnations.api.NationActionResult.UNAVAILABLE;
        return dev.zendenex.warringnations.command.NationRoleActions.setRole(s, actor, target, roleName);
    }

    @Override
    public dev.zendenex.warringnations.api.NationCreateOutcome createNation(
            java.util.UUID founder, String name) {
        WnWorldState s = state.get();
        // Creating a nation here goes straight through NationLifecycleActions.create and does not
        // go through the pending-approval queue that approveNationCreation reads.
        if (s == null) return dev.zendenex.warringnations.api.NationCreateOutcome.of(
            dev.zendenex.warringnations.api.NationCreateResult.UNAVAILABLE);
        return dev.zendenex.warringnations.command.NationLifecycleActions.create(s, founder, name);
    }

    @Override
    public dev.zendenex.warringnations.api.NationDisbandOutcome disbandNation(java.util.UUID leader) {
        WnWorldState s = state.get();
        MinecraftServer server = this.server.get();
        // Only the state is checked. The server is passed on as is, even if it is null.
        if (s == null) return dev.zendenex.warringnations.api.NationDisbandOutcome.of(
            dev.zendenex.warringnations.api.NationDisbandResult.UNAVAILABLE);
        return dev.zendenex.warringnations.command.NationLifecycleActions.disbandOwnNation(s, server, leader);
    }

    @Override
    public dev.zendenex.warringnations.api.NationLeaveResult leaveNation(java.util.UUID actor) {
        WnWorldState s = state.get();
        MinecraftServer server = this.server.get();
        // Like disbandNation, this checks only the state before delegating.
        if (s == null) return dev.zendenex.warringnations.api.NationLeaveResult.UNAVAILABLE;
        return dev.zendenex.warringnations.command.NationLifecycleActions.leaveOwnNation(s, server, actor);
    }

    @Override
    public dev.zendenex.warringnations.api.WarDeclareOutcome declareWar(
            java.util.UUID attacker, java.util.UUID defender) {
        WnWorldState s = state.get();
        MinecraftServer server = this.server.get();
        // The command helper receives null as its final argument.
        if (s == null || server == null) return dev.zendenex.warringnations.api.WarDeclareOutcome.of(
            dev.zendenex.warringnations.api.WarDeclareResult.UNAVAILABLE);
        return dev.zendenex.warringnations.command.WarDeclareActions.declareWar(
            s, server, attacker, defender, null);
    }

    @Override
    public dev.zendenex.warringnations.api.PeaceProposeOutcome proposePeace(
            java.util.UUID proposer, java.util.UUID target) {
        WnWorldState s = state.get();
        // Peace proposals need only the world state; no server is consulted.
        if (s == null) return dev.zendenex.warringnations.api.PeaceProposeOutcome.of(
            dev.zendenex.warringnations.api.PeaceProposeResult.UNAVAILABLE);
        return dev.zendenex.warringnations.command.WarDeclareActions.proposePeace(s, proposer, target);
    }

    @Override
    public void placeBet(java.util.UUID bettor, java.util.UUID warId, java.util.UUID backed,
                         long amount,
                         java.util.function.Consumer<dev.zendenex.warringnations.api.BetPlaceOutcome> cb) {
        WnWorldState s = state.get();
        MinecraftServer server = this.server.get();
        // The result arrives through the callback rather than a return value. When state or server
        // is missing, the callback runs right away on the calling thread with UNAVAILABLE.
        if (s == null || server == null) {
            cb.accept(dev.zendenex.warringnations.api.BetPlaceOutcome.of(
                dev.zendenex.warringnations.api.BetPlaceResult.UNAVAILABLE));
            return;
        }
        dev.zendenex.warringnations.command.WarBetActions.placeBet(
            s, server, bettor, warId, backed, amount, cb);
    }

    @Override
    public List<dev.zendenex.warringnations.api.HistorySnapshotView> historyOf(
            java.util.UUID nation, long fromMs, long toMs) {
        WnWorldState s = state.get();
        if (s == null) return List.of();
        // Each snapshot in the range is reduced to its timestamp, claim count and member count.
        return s.nationHistory().between(NationId.of(nation), fromMs, toMs)
            .stream()
            .map(snap -> new dev.zendenex.warringnations.api.HistorySnapshotView(
                snap.timestamp(), snap.claimCount(), snap.memberCount()))
            .collect(Collectors.toList());
    }

    @Override
    public boolean isVanished(java.util.UUID player) {
        MinecraftServer server = this.server.get();
        // Only online players can be vanished: a player missing from the server's player list
        // returns false.
        if (server == null) return false;
        ServerPlayer sp = server.getPlayerList().getPlayer(player);
        return sp != null && dev.zendenex.warringnations.integration.vanish.WnVanishIntegration.isVanished(sp);
    }

    @Override
    public List<String> activeVanishProviders() {
        // Needs neither world state nor server; the vanish integration answers directly.
        return dev.zendenex.warringnations.integration.vanish.WnVanishIntegration.activeProviderNames();
    }

    @Override
    public int currentSeasonNumber() {
        WnWorldState s = state.get();
        // Defaults to season 1 when no world state is loaded.
        return s == null ? 1 : s.seasonState().seasonNumber();
    }

    @Override
    public long nextSeasonWipeEpochMillis() {
        WnWorldState s = state.get();
        MinecraftServer server = this.server.get();
        // -1 means "unknown or not scheduled", both when state or server is missing and when no
        // wipe is scheduled.
        if (s == null || server == null) return -1;
        var ss = s.seasonState();
        if (!ss.isScheduled()) return -1;
        // Converts a future server tick into wall-clock time at 50 ms per tick (20 ticks per
        // second). Example: wipe at tick 72000, current tick 60000 gives 12000 ticks × 50 = 600000
        // ms, so the result is now plus ten minutes. If the wipe tick has already passed, the
        // result lies in the past.
        long currentTick = server.getTickCount();
        long ticksUntil = ss.nextWipeAtTick() - currentTick;
        return System.currentTimeMillis() + ticksUntil * 50L;
    }

    @Override
    public int pendingWarCount() {
        WnWorldState s = state.get();
        // Counts every pending war, not only those of one nation.
        return s == null ? 0 : s.composableWars().allPending().size();
    }

    @Override
    public int pendingNationCount() {
        WnWorldState s = state.get();
        return s == null ? 0 : s.pendingNations().all().size();
    }

    @Override
    public boolean hasNationPermission(java.util.UUID player, String permissionName) {
        WnWorldState s = state.get();
        // Null arguments and players without a nation return false before any permission lookup.
        if (s == null || player == null || permissionName == null) return false;
        var n = s.nations().findByPlayer(player).orElse(null);
        if (n == null) return false;
        // The permission name must match a NationPermission constant exactly, because valueOf is
        // case-sensitive. An unknown name throws IllegalArgumentException, which is caught and
        // reported as false.
        try {
            return n.can(player,
                dev.zendenex.warringnations.nation.NationPermission
                    .valueOf(permissionName));
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    @Override
    public java.util.Optional<String> nationRoleNameOf(java.util.UUID player) {
        WnWorldState s = state.get();
        if (s == null || player == null) return java.util.Optional.empty();
        var n = s.nations().findByPlayer(player).orElse(null);
        if (n == null) return java.util.Optional.empty();
        // The leader check runs before custom roles, so a leader is always reported as "Leader",
        // even if a custom role is also assigned. A member with no custom role gets an empty
        // result.
        if (n.isLeader(player)) return java.util.Optional.of("Leader");
        return n.customRoleOf(player)
            .map(dev.zendenex.warringnations.nation.NationCustomRole::name);
    }

    @Override
    public java.util.Optional<String> playerNameOf(java.util.UUID player) {
        WnWorldState s = state.get();
        if (s == null || player == null) return java.util.Optional.empty();
        return s.playerNames().get(player);
    }

    @Override
    public java.util.List<String> nationRoleNames(java.util.UUID nationId) {
        WnWorldState s = state.get();
        if (s == null || nationId == null) return java.util.List.of();
        var n = s.nations().findById(
            dev.zendenex.warringnations.nation.NationId.of(nationId)).orElse(null);
        if (n == null) return java.util.List.of();
        // Role names are returned in the order of the nation's role list.
        return n.roles().list().stream()
            .map(dev.zendenex.warringnations.nation.NationCustomRole::name)
            .toList();
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.NationRoleView>
            nationRoleDefinitions(java.util.UUID nationId) {
        WnWorldState s = state.get();
        if (s == null || nationId == null) return java.util.List.of();
        var n = s.nations().findById(
            dev.zendenex.warringnations.nation.NationId.of(nationId)).orElse(null);
        if (n == null) return java.util.List.of();
        // Each view holds both the role's own permissions and the effective sets computed by the
        // role list for that role's id. Enum permissions become their names, and the custom sets
        // are copied with Set.copyOf, so the view doesn't share the role's collections.
        var roles = n.roles();
        return roles.list().stream()
            .map(r -> new dev.zendenex.warringnations.api.NationRoleView(
                r.id().value(), r.name(), r.color(),
                r.parentRoleId() == null ? null : r.parentRoleId().value(),
                r.supreme(),
                r.permissions().stream().map(Enum::name)
                    .collect(java.util.stream.Collectors.toUnmodifiableSet()),
                java.util.Set.copyOf(r.customPermissions()),
                roles.effectivePermissions(r.id()).stream().map(Enum::name)
                    .collect(java.util.stream.Collectors.toUnmodifiableSet()),
                java.util.Set.copyOf(roles.effectiveCustomPermissions(r.id())),
                roles.isEffectivelySupreme(r.id())))
            .toList();
    }

    @Override
    public boolean registerCustomNationPermission(String id, String description) {
        // Blank or null ids are rejected. The registry is static rather than stored in the world
        // state, so registration works even before a world is loaded.
        if (id == null || id.isBlank()) return false;
        dev.zendenex.warringnations.nation.NationCustomPermissionRegistry.register(id, description);
        return true;
    }

    @Override
    public boolean hasCustomNationPermission(java.util.UUID player, String permissionId) {
        WnWorldState s = state.get();
        // A null player, a null id or a player without a nation answers false without consulting
        // the nation.
        if (s == null || player == null || permissionId == null) return false;
        var n = s.nations().findByPlayer(player).orElse(null);
        if (n == null) return false;
        return n.canCustom(player, permissionId);
    }

    @Override
    public dev.zendenex.warringnations.api.NationActionResult setMemberRoleWithExpiry(
            java.util.UUID actor, java.util.UUID target, String roleName, Long expiresAtTick) {
        // The expiry tick may be null and is passed through unchanged to the role action.
        WnWorldState s = state.get();
        if (s == null) return dev.zendenex.warringnations.api.NationActionResult.UNAVAILABLE;
        return dev.zendenex.warringnations.command.NationRoleActions.setRole(
            s, actor, target, roleName, expiresAtTick);
    }

    @Override
    public java.util.Optional<Long> memberRoleExpiryOf(java.util.UUID player) {
        WnWorldState s = state.get();
        if (s == null || player == null) return java.util.Optional.empty();
        var n = s.nations().findByPlayer(player).orElse(null);
        if (n == null) return java.util.Optional.empty();
        // The result is empty when the player is not a member. If roleExpiresAtTick returns null,
        // Optional.map also yields empty.
        return n.member(player).map(
            dev.zendenex.warringnations.nation.NationMember::roleExpiresAtTick);
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.ObjectiveProgressView>
            objectiveProgressOf(java.util.UUID warId) {
        WnWorldState s = state.get();
        // The extra null check covers a null supplier passed to the three-argument constructor, as
        // well as a supplier that returns null.
        ComposableWarTickService tickService = this.ticks == null ? null : this.ticks.get();
        // Several gates must all pass: state, tick service, war id, an existing war, a war type
        // with at least one objective, and a live objectives engine. Any failure gives an empty
        // list rather than an error.
        if (s == null || tickService == null || warId == null) return java.util.List.of();
        var id = new dev.zendenex.warringnations.war.WarId(warId);
        var war = s.composableWars().findById(id).orElse(null);
        if (war == null) return java.util.List.of();
        var type = s.warTypes().find(war.warTypeId()).orElse(null);
        if (type == null || type.objectives().isEmpty()) return java.util.List.of();
        var engine = tickService.objectivesEngineFor(id).orElse(null);
        if (engine == null) return java.util.List.of();

        java.util.List<dev.zendenex.warringnations.api.ObjectiveProgressView> out =
            new java.util.ArrayList<>();
        var specs = type.objectives();
        // The objective index i links the war type's spec list to the engine's per-index state, so
        // both must use the same order. holderOf defaults to null for an unheld objective, and
        // healthOf defaults to 0.
        for (int i = 0; i < specs.size(); i++) {
            var spec = specs.get(i);
            var holder = engine.holderOf(i, null);
            var site = engine.siteChunkOf(i);
            out.add(new dev.zendenex.warringnations.api.ObjectiveProgressView(
                i,
                spec.type().name(),
                spec.tier(),
                spec.weight(),
                holder == null ? null : holder.value(),
                engine.holdTicksOn(i),
                engine.healthOf(i, 0),
                engine.waypointOf(i),
                engine.isResolved(i),
                site == null ? null
                    : new dev.zendenex.warringnations.api.ClaimView(
                        site.dimension(), site.chunkX(), site.chunkZ())));
        }
        return out;
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.RegionView> regionsOf(java.util.UUID nationId) {
        WnWorldState s = state.get();
        // A null id or an unknown nation gives an empty list.
        if (s == null || nationId == null) return java.util.List.of();
        var n = s.nations().findById(NationId.of(nationId)).orElse(null);
        if (n == null) return java.util.List.of();
        java.util.List<dev.zendenex.warringnations.api.RegionView> out = new java.util.ArrayList<>();
        // Each region's id is turned into a string, its claims are reduced to a count, and its
        // delegates are copied into an immutable list.
        for (var r : n.regions().list()) {
            out.add(new dev.zendenex.warringnations.api.RegionView(
                r.id().toString(), r.name(), r.claims().size(),
                java.util.List.copyOf(r.delegates())));
        }
        return out;
    }

    @Override
    public int warDeclarationCooldownTicks() {
        WnWorldState s = state.get();
        // Reads the cooldown from config; 0 when no world state is loaded.
        return s == null ? 0 : s.config().warDeclarationCooldownTicks();
    }

    @Override
    public java.util.Optional<dev.zendenex.warringnations.api.SiegeStatusView>
            siegeStatusOf(java.util.UUID warId) {
        WnWorldState s = state.get();
        // The same tick-service gating as objectiveProgressOf applies: without a live engine there
        // is no siege status.
        ComposableWarTickService tickService = this.ticks == null ? null : this.ticks.get();
        if (s == null || tickService == null || warId == null) return java.util.Optional.empty();
        var engine = tickService.siegeEngineFor(new dev.zendenex.warringnations.war.WarId(warId))
            .orElse(null);
        if (engine == null) return java.util.Optional.empty();
        int rings = engine.ringCount();
        // A siege engine with no rings has no core, so it is reported as absent rather than as an
        // empty view.
        if (rings <= 0) return java.util.Optional.empty();

        var ringsSnapshot = engine.ringsSnapshot();
        java.util.List<dev.zendenex.warringnations.api.SiegeRingView> ringViews =
            new java.util.ArrayList<>();
        // Ring 0 is the core and gets no SiegeRingView; the loop covers rings 1 to rings minus 1.
        // For example, with 3 rings, views are built for rings 1 and 2.
        for (int i = 1; i < rings; i++) {
            var chunks = ringsSnapshot.get(i).stream()
                .map(k -> new dev.zendenex.warringnations.api.ClaimView(
                    k.dimension(), k.chunkX(), k.chunkZ()))
                .toList();
            ringViews.add(new dev.zendenex.warringnations.api.SiegeRingView(
                i, engine.breachProgressOn(i), engine.isFallen(i), chunks));
        }
        // The core chunk is the first element of ring 0's set. This relies on ring 0 holding at
        // least one chunk whenever ringCount is positive.
        var core = ringsSnapshot.get(0).iterator().next();
        var coreView = new dev.zendenex.warringnations.api.ClaimView(
            core.dimension(), core.chunkX(), core.chunkZ());
        return java.util.Optional.of(new dev.zendenex.warringnations.api.SiegeStatusView(
            ringViews, engine.keepHeldTicks(), coreView));
    }

    @Override
    public java.util.Optional<java.util.UUID> villageSiegeAttacker(java.util.UUID villageId) {
        WnWorldState s = state.get();
        if (s == null || villageId == null) return java.util.Optional.empty();
        // Returns the attacking nation of the siege on that village, if there is one.
        return s.villageSieges().siegeOn(new dev.zendenex.warringnations.village.VillageId(villageId))
            .map(r -> r.attacker().value());
    }

    @Override
    public java.util.Optional<dev.zendenex.warringnations.api.NegotiationStatusView>
            negotiationStatusOf(java.util.UUID warId) {
        WnWorldState s = state.get();
        if (s == null || warId == null) return java.util.Optional.empty();
        var war = s.composableWars().findById(new dev.zendenex.warringnations.war.WarId(warId))
            .orElse(null);
        // Status is reported only while the war has a pending offer. Otherwise the result is
        // empty, even for an active war.
        if (war == null || !war.hasPendingOffer()) return java.util.Optional.empty();
        var neg = war.negotiation();
        var terms = neg.terms();
        // Terms are copied field by field. The mediator stays null when the negotiation has none.
        return java.util.Optional.of(new dev.zendenex.warringnations.api.NegotiationStatusView(
            neg.proposer().value(),
            terms.cessionPercent(),
            terms.reparationsPercent(),
            terms.tributePercent(),
            terms.vassalage(),
            terms.dmzPercent(),
            terms.ceasefireOnly(),
            neg.round(),
            neg.ultimatum(),
            neg.mediator() == null ? null : neg.mediator().value()));
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.BattleView>
            recentBattlesOf(java.util.UUID warId, int limit) {
        WnWorldState s = state.get();
        // A limit of zero or less returns early without touching the battle log.
        if (s == null || warId == null || limit <= 0) return java.util.List.of();
        java.util.List<dev.zendenex.warringnations.war.WarBattleLogStore.Battle> battles =
            s.warBattleLog().recent(new dev.zendenex.warringnations.war.WarId(warId), limit);
        java.util.List<dev.zendenex.warringnations.api.BattleView> out = new java.util.ArrayList<>();
        for (var b : battles) {
            // Nation names are looked up at query time through nationName, so a nation that no
            // longer exists appears as "Unknown nation".
            out.add(new dev.zendenex.warringnations.api.BattleView(
                b.capturer().value(), nationName(s, b.capturer()),
                b.oldOwner().value(), nationName(s, b.oldOwner()),
                b.capturedAtEpochMillis()));
        }
        return out;
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.PendingWarView> pendingWars() {
        WnWorldState s = state.get();
        if (s == null) return java.util.List.of();
        java.util.List<dev.zendenex.warringnations.api.PendingWarView> out = new java.util.ArrayList<>();
        // Names are resolved at query time, in the same way as recentBattlesOf.
        for (var w : s.composableWars().allPending()) {
            out.add(new dev.zendenex.warringnations.api.PendingWarView(
                w.attacker().value(), nationName(s, w.attacker()),
                w.defender().value(), nationName(s, w.defender()),
                w.warTypeId()));
        }
        return out;
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.PendingNationView> pendingNationCreations() {
        WnWorldState s = state.get();
        if (s == null) return java.util.List.of();
        java.util.List<dev.zendenex.warringnations.api.PendingNationView> out = new java.util.ArrayList<>();
        for (var e : s.pendingNations().all()) {
            // When no name is recorded, the first eight characters of the UUID string stand in.
            // For example, 123e4567-e89b-12d3-a456-426614174000 becomes "123e4567".
            String founderName = s.playerNames().get(e.founder())
                .orElse(e.founder().toString().substring(0, 8));
            out.add(new dev.zendenex.warringnations.api.PendingNationView(
                e.founder(), founderName, e.name()));
        }
        return out;
    }

    @Override
    public int pendingBannerCount() {
        WnWorldState s = state.get();
        // Counts pending banner requests across all nations.
        return s == null ? 0 : s.pendingBanners().all().size();
    }

    // Villages

    @Override
    public java.util.List<dev.zendenex.warringnations.api.VillageView> villagesOf(java.util.UUID nationId) {
        // Villages are expanded through toVillageView, which looks up each village's claim count
        // in the village store.
        WnWorldState s = state.get();
        if (s == null) return java.util.List.of();
        return s.villages().villagesOf(NationId.of(nationId)).stream()
            .map(v -> toVillageView(s, v))
            .collect(Collectors.toList());
    }

    @Override
    public java.util.Optional<dev.zendenex.warringnations.api.VillageView> villageById(java.util.UUID villageId) {
        WnWorldState s = state.get();
        // Unlike villagesOf, this checks for a null id before building a VillageId.
        if (s == null || villageId == null) return java.util.Optional.empty();
        return s.villages().findById(
                dev.zendenex.warringnations.village.VillageId.of(villageId))
            .map(v -> toVillageView(s, v));
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.VillageView> allVillages() {
        WnWorldState s = state.get();
        if (s == null) return java.util.List.of();
        // Covers every village, whether or not it belongs to a nation.
        return s.villages().all().stream()
            .map(v -> toVillageView(s, v))
            .collect(Collectors.toList());
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.ClaimView> claimsOfVillage(java.util.UUID villageId) {
        WnWorldState s = state.get();
        // Claims come from the village store and are copied into ClaimViews.
        if (s == null || villageId == null) return java.util.List.of();
        return s.villages().claimsFor(
                dev.zendenex.warringnations.village.VillageId.of(villageId))
            .stream()
            .map(k -> new dev.zendenex.warringnations.api.ClaimView(k.dimension(), k.chunkX(), k.chunkZ()))
            .collect(Collectors.toList());
    }

    // Rebellions

    @Override
    public boolean hasActiveRebellion(java.util.UUID nationId) {
        WnWorldState s = state.get();
        if (s == null) return false;
        // True only while the rebellion store reports a current rebellion for that nation.
        return s.rebellions().current(NationId.of(nationId)).isPresent();
    }

    // Player war stats

    @Override
    public java.util.Optional<dev.zendenex.warringnations.api.PlayerWarStatsView> warStatsOf(java.util.UUID playerId) {
        WnWorldState s = state.get();
        if (s == null || playerId == null) return java.util.Optional.empty();
        dev.zendenex.warringnations.war.PlayerWarStats stats =
            s.playerWarStats().get(playerId);
        // A player with no recorded stats is compared against the EMPTY sentinel, and the caller
        // gets an empty Optional instead of a view full of zeros.
        if (stats.equals(dev.zendenex.warringnations.war.PlayerWarStats.EMPTY)) {
            return java.util.Optional.empty();
        }
        return java.util.Optional.of(new dev.zendenex.warringnations.api.PlayerWarStatsView(
            stats.kills(), stats.deaths(), stats.warsWon(), stats.warsFought()));
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.ActiveWarView> activeWars() {
        WnWorldState s = state.get();
        if (s == null) return java.util.List.of();
        java.util.List<dev.zendenex.warringnations.api.ActiveWarView> out = new java.util.ArrayList<>();
        // Only active wars are listed, and the final constructor argument is the constant true for
        // every entry.
        for (var w : s.composableWars().allActive()) {
            out.add(new dev.zendenex.warringnations.api.ActiveWarView(
                w.id().value(),
                w.attacker().value(), nationName(s, w.attacker()),
                w.defender().value(), nationName(s, w.defender()),
                w.warTypeId(),
                w.phase().name(),
                w.score().attackerScore(),
                w.score().defenderScore(),
                w.ticksElapsed(),
                true));
        }
        return out;
    }

    // War Bets 

    @Override
    public java.util.List<dev.zendenex.warringnations.api.WarBetView> activeBetsOn(java.util.UUID warId) {
        WnWorldState s = state.get();
        if (s == null || warId == null) return java.util.List.of();
        // Each bet is copied into a WarBetView; the bettor UUID is passed through as is.
        return s.warBets().on(new dev.zendenex.warringnations.war.WarId(warId)).stream()
            .map(bet -> new dev.zendenex.warringnations.api.WarBetView(
                bet.warId().value(),
                bet.bettor(),
                bet.backedNation().value(),
                bet.amount(),
                bet.placedAtEpochMillis()))
            .toList();
    }

    @Override
    public long totalBetOn(java.util.UUID warId, java.util.UUID backedNation) {
        WnWorldState s = state.get();
        if (s == null || warId == null || backedNation == null) return 0L;
        // Sums what the bet store holds for one backed nation in one war; 0 on any null argument
        // or missing state.
        return s.warBets().totalOn(
            new dev.zendenex.warringnations.war.WarId(warId),
            NationId.of(backedNation));
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.WarBetHistoryView>
            betHistoryOf(java.util.UUID player, int limit) {
        WnWorldState s = state.get();
        // A non-positive limit returns early. Otherwise the newest entries come from recent() in
        // its own order.
        if (s == null || player == null || limit <= 0) return java.util.List.of();
        return s.warBetHistory().recent(player, limit).stream()
            .map(e -> new dev.zendenex.warringnations.api.WarBetHistoryView(
                e.warId().value(),
                e.backedNation().value(),
                e.amountBet(),
                e.amountPaid(),
                e.won(),
                e.resolvedAtEpochMillis()))
            .toList();
    }

    @Override
    public Optional<String> allianceBlocNameOf(UUID nationId) {
        WnWorldState s = state.get();
        if (s == null || nationId == null) return Optional.empty();
        // Only the bloc's name is returned, not its members.
        return s.allianceBlocs().blocOf(NationId.of(nationId))
            .map(bloc -> bloc.name());
    }

    // Helpers

    private static String nationName(WnWorldState s,
            dev.zendenex.warringnations.nation.NationId id) {
        // Falls back to the fixed text "Unknown nation" so views never carry a null name for a
        // nation that has since been removed.
        return s.nations().findById(id)
            .map(dev.zendenex.warringnations.nation.Nation::name)
            .orElse("Unknown nation");
    }

    private static dev.zendenex.warringnations.api.VillageView toVillageView(
            WnWorldState s, dev.zendenex.warringnations.village.Village v) {
        // The owning nation becomes null for an unowned village. The claim count is read from the
        // village store, not from the village itself.
        return new dev.zendenex.warringnations.api.VillageView(
            v.id().value(),
            v.name(),
            v.owningNation().map(dev.zendenex.warringnations.nation.NationId::value).orElse(null),
            v.leader(),
            v.memberCount(),
            s.villages().claimCountFor(v.id()));
    }

    private static NationView toView(WnWorldState s, Nation n) {
        // The member set is unmodifiable and holds only player UUIDs.
        Set<UUID> members = n.members().stream().map(NationMember::playerId)
            .collect(Collectors.toUnmodifiableSet());
        // Whether a nation is at war is worked out by scanning every active war, so each toView
        // call costs time in proportion to the number of active wars.
        boolean atWar = s.composableWars().allActive().stream()
            .anyMatch(w -> w.involves(n.id()));
        // The capital name is null when the nation has no capital.
        String capitalName = s.capitals().capitalOf(n.id())
            .map(dev.zendenex.warringnations.nation.NationCapital::name)
            .orElse(null);
        // The view also carries the claim count and treasury balance read from their stores, with
        // a missing balance shown as 0.
        return new NationView(
            n.id().value(),
            n.name(),
            n.tag(),
            n.leader(),
            n.coLeaders(),
            members,
            n.level(),
            s.claims().claimCountFor(n.id()),
            atWar,
            n.color().argb(),
            n.customBanner(),
            s.treasury().balanceOf(n).orElse(0L),
            n.tier().displayName(),
            n.tier().weight(),
            capitalName);
    }

    // Generic gov engine
    @Override
    public java.util.Optional<UUID> createGovEntity(UUID nation, String kind,
                                                     String name,
                                                     UUID parent) {
        // The owning nation must exist. The entity id is generated here, so the caller gets it
        // back without asking the gov store.
        WnWorldState s = state.get();
        if (s == null) return java.util.Optional.empty();
        if (s.nations().findById(NationId.of(nation)).isEmpty()) {
            return java.util.Optional.empty();
        }
        dev.zendenex.warringnations.gov.GovEntityId entityId =
            dev.zendenex.warringnations.gov.GovEntityId.random();
        // A null parent leaves parentId null when the entity is created.
        dev.zendenex.warringnations.gov.GovEntityId parentId = parent == null
            ? null : dev.zendenex.warringnations.gov.GovEntityId.of(parent);
        var events = s.gov().createEntity(entityId, NationId.of(nation),
            kind, name, parentId);
        // If createEntity returns no events, nothing is published and the generated id is thrown
        // away.
        if (events.isEmpty()) return java.util.Optional.empty();
        s.bus().publishAll(events);
        return java.util.Optional.of(entityId.value());
    }

    @Override
    public boolean removeGovEntity(UUID entityId) {
        WnWorldState s = state.get();
        if (s == null) return false;
        // The events are published even when the list is empty. Success means at least one event
        // was produced.
        var events = s.gov().removeEntity(
            dev.zendenex.warringnations.gov.GovEntityId.of(entityId));
        s.bus().publishAll(events);
        return !events.isEmpty();
    }

    @Override
    public java.util.Optional<dev.zendenex.warringnations.api.GovEntityView>
            govEntity(UUID entityId) {
        WnWorldState s = state.get();
        if (s == null) return java.util.Optional.empty();
        // An unknown id gives an empty Optional.
        return s.gov().entity(dev.zendenex.warringnations.gov.GovEntityId.of(entityId))
            .map(WnApiImpl::toGovEntityView);
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.GovEntityView>
            govEntitiesOwnedBy(UUID nation) {
        WnWorldState s = state.get();
        if (s == null) return java.util.List.of();
        // The owned ids are resolved back to entities; any id whose lookup comes back empty is
        // dropped silently by the flatMap over Optional.stream.
        return s.gov().entitiesOwnedBy(NationId.of(nation)).stream()
            .flatMap(id -> s.gov().entity(id).stream())
            .map(WnApiImpl::toGovEntityView)
            .toList();
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.GovEntityView>
            govChildEntitiesOf(UUID parentEntity) {
        WnWorldState s = state.get();
        if (s == null) return java.util.List.of();
        // Children are resolved the same way as govEntitiesOwnedBy, and ids that don't resolve are
        // dropped.
        return s.gov().childrenOf(
                dev.zendenex.warringnations.gov.GovEntityId.of(parentEntity)).stream()
            .flatMap(id -> s.gov().entity(id).stream())
            .map(WnApiImpl::toGovEntityView)
            .toList();
    }

    @Override
    public boolean grantGovMembership(UUID entity, UUID subject,
                                       boolean subjectIsNation, String role) {
        // Delegates with a null untilTick.
        return grantGovMembership(entity, subject, subjectIsNation, role, null);
    }

    @Override
    public boolean grantGovMembership(UUID entity, UUID subject,
                                       boolean subjectIsNation, String role,
                                       Long untilTick) {
        WnWorldState s = state.get();
        if (s == null) return false;
        MinecraftServer server = this.server.get();
        // The membership start tick is the overworld game time, or 0 when no server is available.
        long tick = server == null ? 0 : server.overworld().getGameTime();
        var events = s.gov().grantMembership(
            dev.zendenex.warringnations.gov.GovEntityId.of(entity),
            toSubject(subject, subjectIsNation),
            role, tick, untilTick);
        s.bus().publishAll(events);
        return !events.isEmpty();
    }

    @Override
    public boolean revokeGovMembership(UUID entity, UUID subject,
                                        boolean subjectIsNation, String role) {
        WnWorldState s = state.get();
        if (s == null) return false;
        // The subject is wrapped as a nation or a player according to the flag; the same UUID
        // means different subjects depending on that flag.
        var events = s.gov().revokeMembership(
            dev.zendenex.warringnations.gov.GovEntityId.of(entity),
            toSubject(subject, subjectIsNation), role);
        s.bus().publishAll(events);
        return !events.isEmpty();
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.GovMembershipView>
            govMembershipsOfEntity(UUID entity) {
        WnWorldState s = state.get();
        if (s == null) return java.util.List.of();
        // Lists the memberships held on one entity.
        return s.gov().membershipsOf(
                dev.zendenex.warringnations.gov.GovEntityId.of(entity)).stream()
            .map(WnApiImpl::toGovMembershipView)
            .toList();
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.GovMembershipView>
            govMembershipsOfPlayer(UUID player) {
        WnWorldState s = state.get();
        if (s == null) return java.util.List.of();
        // The UUID is always treated as a player here; govMembershipsOfNation is the nation
        // counterpart.
        return s.gov().membershipsOf(GovSubject.player(player)).stream()
            .map(WnApiImpl::toGovMembershipView)
            .toList();
    }

    @Override
    public java.util.List<dev.zendenex.warringnations.api.GovMembershipView>
            govMembershipsOfNation(UUID nation) {
        WnWorldState s = state.get();
        if (s == null) return java.util.List.of();
        // Same as govMembershipsOfPlayer, but the UUID is wrapped as a nation subject.
        return s.gov().membershipsOf(GovSubject.nation(nation)).stream()
            .map(WnApiImpl::toGovMembershipView)
            .toList();
    }

    @Override
    public java.util.Optional<UUID> openGovProposal(UUID entity,
                                                     UUID proposerSubject,
                                                     boolean subjectIsNation,
                                                     String kind,
                                                     long deadlineTick) {
        WnWorldState s = state.get();
        if (s == null) return java.util.Optional.empty();
        // The proposal id is generated before opening, and openProposal receives null as its fifth
        // argument. An empty event list means the proposal wasn't opened, and the id is discarded.
        UUID id = UUID.randomUUID();
        var events = s.gov().openProposal(id,
            dev.zendenex.warringnations.gov.GovEntityId.of(entity),
            toSubject(proposerSubject, subjectIsNation),
            kind, null, deadlineTick);
        if (events.isEmpty()) return java.util.Optional.empty();
        s.bus().publishAll(events);
        return java.util.Optional.of(id);
    }

    @Override
    public java.util.Optional<dev.zendenex.warringnations.api.GovProposalView>
            govProposal(UUID proposalId) {
        WnWorldState s = state.get();
        if (s == null) return java.util.Optional.empty();
        // Returns the proposal as a view; empty for an unknown id.
        return s.gov().proposal(proposalId).map(WnApiImpl::toGovProposalView);
    }

    @Override
    public boolean castGovVote(UUID proposalId, UUID voter,
                                boolean voterIsNation, String choice,
                                double weight) {
        WnWorldState s = state.get();
        if (s == null) return false;
        // The weight is passed through unchanged. Success means castVote produced at least one
        // event.
        var events = s.gov().castVote(proposalId,
            toSubject(voter, voterIsNation), choice, weight);
        s.bus().publishAll(events);
        return !events.isEmpty();
    }

    @Override
    public java.util.Optional<String> tallyGovProposal(UUID proposalId,
                                                        String policyId) {
        WnWorldState s = state.get();
        if (s == null) return java.util.Optional.empty();
        // Tallying only reads: it neither publishes events nor resolves the proposal. An unknown
        // proposal or an unregistered policy id gives an empty result.
        java.util.Optional<dev.zendenex.warringnations.gov.GovProposal> p =
            s.gov().proposal(proposalId);
        if (p.isEmpty()) return java.util.Optional.empty();
        return dev.zendenex.warringnations.gov.VoteTallyPolicyRegistry.get(policyId)
            .flatMap(pol -> pol.tally(p.get(), s.gov().votesOf(proposalId)));
    }

    @Override
    public boolean resolveGovProposal(UUID proposalId, String outcome) {
        WnWorldState s = state.get();
        if (s == null) return false;
        // The outcome string is handed to the gov store unchanged, and success means at least one
        // event came back.
        var events = s.gov().resolveProposal(proposalId, outcome);
        s.bus().publishAll(events);
        return !events.isEmpty();
    }

    @Override
    public boolean cancelGovProposal(UUID proposalId) {
        WnWorldState s = state.get();
        if (s == null) return false;
        // Success means cancelProposal produced at least one event.
        var events = s.gov().cancelProposal(proposalId);
        s.bus().publishAll(events);
        return !events.isEmpty();
    }

    @Override
    public boolean runGovProcedure(UUID proposalId, String procedureId) {
        WnWorldState s = state.get();
        if (s == null) return false;
        java.util.Optional<dev.zendenex.warringnations.gov.GovProposal> opt =
            s.gov().proposal(proposalId);
        // Returns true for any existing proposal, whether or not the procedure produced events;
        // false only for an unknown proposal or missing state.
        if (opt.isEmpty()) return false;
        dev.zendenex.warringnations.gov.GovProposal p = opt.get();
        MinecraftServer server = this.server.get();
        // Without a server, procedures run at tick 0 and their broadcasts are dropped.
        long now = server == null ? 0L : server.overworld().getGameTime();
        // Broadcasts reach every online player as system chat messages; the false argument keeps
        // them out of the action-bar overlay.
        java.util.function.Consumer<String> broadcast = server == null
            ? msg -> {}
            : msg -> server.getPlayerList().broadcastSystemMessage(
                net.minecraft.network.chat.Component.literal(msg), false);
        java.util.function.Consumer<String> warn = msg ->
            org.slf4j.LoggerFactory.getLogger(WnApiImpl.class)
                .warn("Gov procedure warning: {}", msg);
        // The runner receives this API instance, so procedures can call back into the same
        // methods.
        var events = dev.zendenex.warringnations.gov.GovProcedureRunner.run(
            procedureId, p, s.gov(), this, broadcast, now, warn);
        s.bus().publishAll(events);
        return true;
    }

    @Override
    public String defineGovProcedureHook(UUID nation, String procedureId,
                                         String hook, String script) {
        WnWorldState s = state.get();
        // The convention here is inverted: null means success, and a non-null string carries the
        // reason for failure.
        if (s == null) return "Warring Nations isn't loaded.";
        NationId nid = NationId.of(nation);
        var out = s.nationProcedures().defineHook(nid, procedureId, hook, script);
        // NationProcedureDefined is published only when the definition was accepted.
        if (out.ok()) {
            s.bus().publish(new dev.zendenex.warringnations.gov.GovEvents
                .NationProcedureDefined(nid, procedureId, hook));
        }
        return out.ok() ? null : out.detail();
    }

    @Override
    public boolean removeGovProcedure(UUID nation, String procedureId) {
        WnWorldState s = state.get();
        if (s == null) return false;
        NationId nid = NationId.of(nation);
        // The removal event is published only when something was actually removed.
        boolean removed = s.nationProcedures().removeProcedure(nid, procedureId);
        if (removed) {
            s.bus().publish(new dev.zendenex.warringnations.gov.GovEvents
                .NationProcedureRemoved(nid, procedureId));
        }
        return removed;
    }

    @Override
    public java.util.List<String> nationGovProcedureIds(UUID nation) {
        WnWorldState s = state.get();
        if (s == null) return java.util.List.of();
        // The list comes straight from the procedure store.
        return s.nationProcedures().proceduresOwnedBy(NationId.of(nation));
    }

    private static GovSubject toSubject(UUID id, boolean isNation) {
        // The flag alone decides how the same UUID is interpreted.
        return isNation ? GovSubject.nation(id) : GovSubject.player(id);
    }

    private static dev.zendenex.warringnations.api.GovEntityView
            toGovEntityView(GovEntity e) {
        // A missing parent becomes null in the view.
        return new dev.zendenex.warringnations.api.GovEntityView(
            e.id().value(),
            e.ownerNation().value(),
            e.kind(),
            e.parent().map(dev.zendenex.warringnations.gov.GovEntityId::value).orElse(null),
            e.name());
    }

    private static dev.zendenex.warringnations.api.GovMembershipView
            toGovMembershipView(GovMembership m) {
        // This switch expression has no default, so it compiles only because Player and Nation
        // cover every permitted GovSubject subtype. Adding a new subtype will stop it compiling
        // until a case is added.
        UUID subject = switch (m.subject()) {
            case GovSubject.Player p -> p.playerId();
            case GovSubject.Nation n -> n.nationId().value();
        };
        return new dev.zendenex.warringnations.api.GovMembershipView(
            m.entity().value(),
            subject,
            m.subject() instanceof GovSubject.Nation,
            m.role(),
            m.since(),
            m.until());
    }

    private static dev.zendenex.warringnations.api.GovProposalView
            toGovProposalView(GovProposal p) {
        // Same exhaustive switch as in toGovMembershipView; the instanceof test below records
        // which kind of subject the UUID refers to.
        UUID subject = switch (p.proposerSubject()) {
            case GovSubject.Player ply -> ply.playerId();
            case GovSubject.Nation n -> n.nationId().value();
        };
        return new dev.zendenex.warringnations.api.GovProposalView(
            p.id(),
            p.entity().value(),
            subject,
            p.proposerSubject() instanceof GovSubject.Nation,
            p.kind(),
            p.status().name(),
            p.deadlineTick(),
            p.outcome());
    }
}
