/*
 * Runs the creation, disbanding and leaving flows for nations against the shared world state and
 * reports each outcome as a result value instead of throwing. Creation either queues a per-player
 * request for approval or mints an id and builds the nation at once, depending on config. A
 * leader's disband request and a sole leader leaving both go through executeDisband.
 * executeDisband ends the nation's wars, purges its diplomacy, invite, request and rebellion
 * records, and hands its claims to the release queue together with a callback that performs the
 * actual disband. Every state change publishes its events on the state's bus.
 */
package dev.zendenex.warringnations.command;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.api.NationCreateOutcome;
import dev.zendenex.warringnations.api.NationCreateResult;
import dev.zendenex.warringnations.api.NationDisbandOutcome;
import dev.zendenex.warringnations.api.NationDisbandResult;
import dev.zendenex.warringnations.api.NationLeaveResult;
import dev.zendenex.warringnations.api.WnIntegrations;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationNames;
import dev.zendenex.warringnations.war.WarEndReason;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/**
 * Nation creation, disbandment, and departure flows.
 */
public final class NationLifecycleActions {
    private NationLifecycleActions() {
    }

    /**
     * Checks run in a fixed order (creation switch, linked-account requirement, name validity),
     * and the first one that fails decides the result. The name is normalized only after
     * validation, so the pending request and the created nation both store the same normalized
     * form.
     */
    public static NationCreateOutcome create(WnWorldState state, UUID playerId, String name) {
        if (!state.config().playerCreationEnabled()) {
            return NationCreateOutcome.of(NationCreateResult.CREATION_DISABLED);
        }
        if (state.config().requireLinkedAccountForNationCreation() && !WnIntegrations.accountLinked(playerId)) {
            return NationCreateOutcome.of(NationCreateResult.ACCOUNT_NOT_LINKED);
        }
        String nameError = WnCommands.nationNameError(state, name, null);
        if (nameError != null) {
            return new NationCreateOutcome(NationCreateResult.INVALID_NAME, null, null, nameError);
        }
        String normalized = NationNames.normalize(name);

        // With approval required, no id is minted and no nation exists yet. Only the normalized
        // name is queued for the player and a CreationPending event is published. A player may
        // hold at most one pending request at a time.
        if (state.config().requireNationApproval()) {
            if (state.pendingNations().hasPending(playerId)) {
                return NationCreateOutcome.of(NationCreateResult.ALREADY_HAS_PENDING_REQUEST);
            }
            state.pendingNations().add(playerId, normalized);
            state.bus().publishAll(List.of(new NationEvents.CreationPending(playerId, normalized)));
            return new NationCreateOutcome(
                    NationCreateResult.OK_PENDING_APPROVAL, null, normalized, null);
        }

        // An IllegalStateException thrown while minting the id or building the nation becomes
        // ENGINE_ERROR, with the exception's message as the error text, instead of propagating to
        // the caller.
        try {
            NationId id = state.nations().mintNationId(playerId, normalized);
            var events = Nation.create(state.nations(), id, normalized, playerId);
            state.bus().publishAll(events);
            return new NationCreateOutcome(NationCreateResult.OK_CREATED, id.value(), normalized, null);
        } catch (IllegalStateException e) {
            return new NationCreateOutcome(NationCreateResult.ENGINE_ERROR, null, null, e.getMessage());
        }
    }

    /**
     * Only the nation's leader gets past this check. Any other member gets ACTOR_LACKS_PERMISSION,
     * whatever their role.
     */
    public static NationDisbandOutcome disbandOwnNation(WnWorldState state, MinecraftServer server, UUID actorId) {
        Optional<Nation> own = state.nations().findByPlayer(actorId);
        if (own.isEmpty()) {
            return NationDisbandOutcome.of(NationDisbandResult.ACTOR_NOT_IN_A_NATION);
        }
        Nation nation = own.get();
        if (!nation.leader().equals(actorId)) {
            return NationDisbandOutcome.of(NationDisbandResult.ACTOR_LACKS_PERMISSION);
        }
        return executeDisband(state, server, nation);
    }

    /**
     * Shared by disbandOwnNation and leaveOwnNation and does no leadership check, so callers must
     * do that first. A claim release already queued for this nation means a disband is under way.
     * Returning ALREADY_DISBANDING then keeps a second call from ending wars again or enqueueing a
     * second release.
     */
    static NationDisbandOutcome executeDisband(WnWorldState state, MinecraftServer server, Nation nation) {
        NationId nationId = nation.id();
        if (state.pendingClaimReleases().isQueued(nationId)) {
            return NationDisbandOutcome.of(NationDisbandResult.ALREADY_DISBANDING);
        }
        // Active wars involving the nation are ended with NATION_DISBANDED, their end events are
        // published and they are removed. Pending wars involving it are removed without any
        // events.
        state.composableWars().allActive().stream()
                .filter(w -> w.involves(nationId))
                .forEach(w -> {
                    state.bus().publishAll(w.end(WarEndReason.NATION_DISBANDED));
                    state.composableWars().remove(w.id());
                });
        state.composableWars().allPending().stream()
                .filter(w -> w.involves(nationId))
                .forEach(w -> state.composableWars().remove(w.id()));
        // Diplomacy removal returns events, which are published. The invite, join-request,
        // application-answer and rebellion stores are cleared silently.
        state.bus().publishAll(state.diplomacy().removeNation(nationId));
        state.pendingInvites().removeForNation(nationId);
        state.joinRequests().removeNation(nationId);
        state.joinApplicationAnswers().removeNation(nationId);
        state.rebellions().remove(nationId);
        // The claim count is read before the claims are enqueued, so the outcome reports the
        // claims handed to the release queue. For example, a nation holding 12 claims returns OK
        // with 12.
        int releasedClaims = state.claims().claimCountFor(nationId);
        String name = nation.name();
        // The nation itself is disbanded once its claims have been released.
        state.pendingClaimReleases().enqueue(nationId, state.claims().claimsFor(nationId),
                id -> state.bus().publishAll(nation.disband(state.nations())));
        // A null server only skips the global announcement; the wars, records and claim release
        // above are handled either way.
        if (server != null) {
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal("[Nations] " + name + " has been disbanded."), false);
        }
        return new NationDisbandOutcome(NationDisbandResult.OK, releasedClaims);
    }

    /**
     * A leader may leave only as the sole member, and leaving then disbands the nation.
     * executeDisband returns only OK or ALREADY_DISBANDING, so the ternary covers both cases.
     */
    public static NationLeaveResult leaveOwnNation(WnWorldState state, MinecraftServer server, UUID actorId) {
        Optional<Nation> own = state.nations().findByPlayer(actorId);
        if (own.isEmpty()) {
            return NationLeaveResult.ACTOR_NOT_IN_A_NATION;
        }
        Nation nation = own.get();
        if (nation.leader().equals(actorId)) {
            // Example: a leader with memberCount 1 gets OK_NATION_DISBANDED (or ALREADY_DISBANDING
            // if a release is already queued), while a leader with 3 members gets
            // LEADER_MUST_TRANSFER_OR_DISBAND.
            if (nation.memberCount() <= 1) {
                NationDisbandOutcome disband = executeDisband(state, server, nation);
                return disband.result() == NationDisbandResult.OK
                        ? NationLeaveResult.OK_NATION_DISBANDED
                        : NationLeaveResult.ALREADY_DISBANDING;
            }
            return NationLeaveResult.LEADER_MUST_TRANSFER_OR_DISBAND;
        }
        // An ordinary member is removed, the changed nation is added back to the registry, and
        // only then are the removal events published.
        var events = nation.removeMember(state.nations(), actorId);
        state.nations().add(nation);
        state.bus().publishAll(events);
        return NationLeaveResult.OK_LEFT;
    }
}
