package dev.zendenex.warringnations.command;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.api.PeaceProposeOutcome;
import dev.zendenex.warringnations.api.PeaceProposeResult;
import dev.zendenex.warringnations.api.WarDeclareOutcome;
import dev.zendenex.warringnations.api.WarDeclareResult;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.nation.NationTreasuryService;
import dev.zendenex.warringnations.war.WarCurfew;
import dev.zendenex.warringnations.war.WarEvents;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.WarPhase;
import dev.zendenex.warringnations.war.WarVoteStore;
import dev.zendenex.warringnations.war.composable.ComposableWarState;
import dev.zendenex.warringnations.war.composable.negotiated.PeaceTerms;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Shared war-declaration logic — eligibility gates, declaring a war, and proposing
 * white peace.
 */
public final class WarDeclareActions {
    /**
     * Static helpers only; never instantiated.
     */
    private WarDeclareActions() {}

    /** Whether the configured daily curfew window is currently active. An unparseable
     * time zone or time counts as inactive. */
    public static boolean isDeclarationCurfewActive(WnWorldState state) {
        if (!state.config().raidCurfewEnabled()) {
            return false;
        }
        // ZoneId.of and LocalTime.parse signal bad input with unchecked exceptions, so a malformed
        // setting disables the curfew instead of failing the command.
        try {
            ZoneId zone = ZoneId.of(state.config().raidCurfewTimeZone());
            LocalTime start = LocalTime.parse(state.config().raidCurfewStart());
            LocalTime end = LocalTime.parse(state.config().raidCurfewEnd());
            // Uses the wall-clock time in the configured zone, not the server's default zone.
            return WarCurfew.isWithinWindow(LocalTime.now(zone), start, end);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * The eligibility gates every war declaration must pass: the declaration curfew, a
     * standing alliance, an active non-aggression pact, a PvP opt-out (either side's),
     * the war-size-parity check, the concurrent-war cap, the minimum-claims floor, and
     * the declaration fee.
     *
     * @return the blocking result, or empty when none of these gates fires
     */
    public static Optional<WarDeclareResult> checkSharedDeclarationGates(WnWorldState state, Nation actor, Nation target) {
        // Gate order decides which result the player sees when several apply. The curfew is
        // reported first.
        if (isDeclarationCurfewActive(state)) {
            return Optional.of(WarDeclareResult.DECLARATION_CURFEW_ACTIVE);
        }
        if (state.diplomacy().relation(actor.id(), target.id()) == RelationState.ALLY) {
            return Optional.of(WarDeclareResult.TARGET_IS_ALLY);
        }
        // A non-aggression pact bars war between its signatories.
        if (state.nonAggressionPacts().isActive(actor.id(), target.id())) {
            return Optional.of(WarDeclareResult.NON_AGGRESSION_PACT);
        }
        // PvP opt-out: a nation that has opted out cannot be declared on, and cannot
        // start wars either.
        if (state.pvpOptOuts().isNationOptedOut(target.id())) {
            return Optional.of(WarDeclareResult.TARGET_OPTED_OUT_OF_PVP);
        }
        if (state.pvpOptOuts().isNationOptedOut(actor.id())) {
            return Optional.of(WarDeclareResult.ACTOR_OPTED_OUT_OF_PVP);
        }
        // Size-parity gate, off when the ratio is 0: a nation whose membership exceeds
        // the configured ratio of its prospective target's is too big to start a war
        // against them.
        double warSizeParityMinRatio = state.config().warSizeParityMinRatio();
        // The memberCount guard avoids dividing by zero, so an empty target skips the gate. The
        // comparison is strict: with ratio 2.0, an actor of 12 against 4 (3.0) is blocked, but 8
        // against 4 (exactly 2.0) passes.
        if (warSizeParityMinRatio > 0.0
                && target.memberCount() > 0
                && (double) actor.memberCount() / target.memberCount() > warSizeParityMinRatio) {
            return Optional.of(WarDeclareResult.NATION_TOO_LARGE_FOR_PARITY);
        }
        // Concurrent-war cap: count every active war the actor is a side to.
        int maxConcurrentWarsPerNation = state.config().maxConcurrentWarsPerNation();
        long activeWarsByActor = state.composableWars().allActive().stream()
                .filter(war -> war.involves(actor.id()))
                .count();
        // A cap of 0 blocks every declaration, since the count is never negative.
        if (activeWarsByActor >= maxConcurrentWarsPerNation) {
            return Optional.of(WarDeclareResult.MAX_CONCURRENT_WARS);
        }
        int minClaimsToDeclareWar = state.config().minClaimsToDeclareWar();
        // Strict less-than: a nation holding exactly the minimum number of claims passes.
        if (state.claims().claimCountFor(actor.id()) < minClaimsToDeclareWar) {
            return Optional.of(WarDeclareResult.NOT_ENOUGH_CLAIMS);
        }
        // Only affordability is checked here. The fee is debited in declareWar after the war is
        // created. With the economy disabled the cost is 0 and this gate never fires.
        long cost = state.config().economyEnabled() ? state.config().warDeclarationCost() : 0L;
        if (cost > 0 && !state.treasury().canAfford(actor, cost)) {
            return Optional.of(WarDeclareResult.INSUFFICIENT_TREASURY);
        }
        return Optional.empty();
    }

    /**
     * Core declare-war logic: permission checks, the shared gates, the optional war vote,
     * war creation (phase depends on the war-approval gate), treasury debit, and initial
     * reinforcement.
     *
     * @param playerId   the declaring player's UUID
     * @param targetUuid the target nation's UUID
     * @param reinforcer optional nation to reinforce (null = no reinforcement)
     * @return structured outcome carrying the result code and, on success, the new war id
     */
    public static WarDeclareOutcome declareWar(WnWorldState state, MinecraftServer server,
                                               UUID playerId, UUID targetUuid, NationId reinforcer) {
        if (!state.config().warDeclarationsEnabled()) {
            return WarDeclareOutcome.of(WarDeclareResult.DECLARATIONS_DISABLED);
        }

        Optional<Nation> actorOpt = state.nations().findByPlayer(playerId);
        if (actorOpt.isEmpty()) {
            return WarDeclareOutcome.of(WarDeclareResult.ACTOR_NOT_IN_A_NATION);
        }
        Nation actor = actorOpt.get();

        if (!actor.can(playerId, NationPermission.DECLARE_WAR)) {
            return WarDeclareOutcome.of(WarDeclareResult.ACTOR_LACKS_PERMISSION);
        }

        Optional<Nation> targetOpt = state.nations().findById(NationId.of(targetUuid));
        if (targetOpt.isEmpty()) {
            return WarDeclareOutcome.of(WarDeclareResult.TARGET_NOT_FOUND);
        }
        Nation target = targetOpt.get();

        if (target.id().equals(actor.id())) {
            return WarDeclareOutcome.of(WarDeclareResult.TARGET_IS_SELF);
        }

        // This member floor lives outside the shared gates, so it applies only on this path.
        if (actor.memberCount() < state.config().minMembersToDeclarWar()) {
            return WarDeclareOutcome.of(WarDeclareResult.NOT_ENOUGH_MEMBERS);
        }

        // The gates run before any vote handling, so a blocked declaration never opens a vote.
        // They also run again on every later call, so the fee is rechecked on the call that
        // finally declares.
        Optional<WarDeclareResult> gateResult = checkSharedDeclarationGates(state, actor, target);
        if (gateResult.isPresent()) {
            return WarDeclareOutcome.of(gateResult.get());
        }

        NationTreasuryService treasury = state.treasury();
        // Must match the cost computed inside the shared gates.
        long cost = state.config().economyEnabled() ? state.config().warDeclarationCost() : 0L;

        // War-declaration vote: the first call opens the vote, later calls count it.
        if (actor.warVoteRequired()) {
            // The server tick is the clock used to time out pending votes.
            long tick = server.getTickCount();
            Optional<WarVoteStore.PendingVote> pending = state.warVotes().current(actor.id(), tick);
            // One pending vote per nation. A call naming a different target is refused rather than
            // replacing the open vote.
            if (pending.isPresent() && !pending.get().target().equals(target.id())) {
                return WarDeclareOutcome.of(WarDeclareResult.VOTE_IN_PROGRESS_AGAINST_OTHER_TARGET);
            }
            if (pending.isEmpty()) {
                // Starting the vote does not declare. The war is only created by a later call that
                // finds the vote PASSED.
                state.warVotes().start(actor.id(), target.id(), Optional.empty(), playerId, tick,
                        state.config().warVoteTimeoutTicks());
                return WarDeclareOutcome.of(WarDeclareResult.VOTE_STARTED);
            }
            WarVoteStore.Outcome decision = WarVoteStore.evaluate(pending.get(),
                    actor.memberCount(),
                    state.config().warVoteQuorumPercent(),
                    state.config().warVoteApprovalPercent());
            // Every outcome other than PASSED is reported as still in progress and leaves the vote
            // stored.
            if (decision != WarVoteStore.Outcome.PASSED) {
                return WarDeclareOutcome.of(WarDeclareResult.VOTE_STILL_IN_PROGRESS);
            }
            // Vote passed — clear it and fall through to declare.
            state.warVotes().clear(actor.id());
        }

        try {
            // In approval mode the war is staged as PENDING_APPROVAL; the reinforcer is
            // then not recorded now.
            WarId warId = WarId.random();
            String composableTypeId = state.config().warModel().composableWarTypeId();
            var events =
                    ComposableWarState.declare(state.composableWars(), warId, actor.id(), target.id(), composableTypeId, state.config());
            // The fee is debited only after declare succeeds, so an IllegalStateException from
            // declare leaves the treasury untouched.
            state.bus().publishAll(events);

            if (cost > 0) {
                // The reference embeds the war id, tying the debit to this war.
                state.bus().publishAll(treasury.debit(actor, cost, "wardeclare:" + warId, "war declaration cost"));
            }

            // The phase is read back from the store after declaring. A war not found there counts
            // as not pending.
            boolean pendingApproval = state.composableWars().findById(warId)
                    .map(war -> war.phase() == WarPhase.PENDING_APPROVAL)
                    .orElse(false);
            // A null reinforcer means no reinforcement event.
            if (reinforcer != null && !pendingApproval) {
                state.bus().publishAll(List.of(new WarEvents.Reinforced(
                        warId, actor.id(), reinforcer, target.id())));
            }
            return new WarDeclareOutcome(
                    pendingApproval ? WarDeclareResult.OK_PENDING_APPROVAL : WarDeclareResult.OK_DECLARED,
                    warId.value(), null);
        } catch (IllegalStateException e) {
            // Only IllegalStateException becomes ENGINE_ERROR; any other exception propagates to
            // the caller.
            return new WarDeclareOutcome(WarDeclareResult.ENGINE_ERROR, null, e.getMessage());
        }
    }

    /**
     * Propose white peace in a war the actor's nation is part of. A nation may only have
     * one pending offer standing at a time.
     *
     * @return structured outcome carrying the result code
     */
    public static PeaceProposeOutcome proposePeace(WnWorldState state, UUID playerId, UUID warUuid) {
        Optional<Nation> actorOpt = state.nations().findByPlayer(playerId);
        if (actorOpt.isEmpty()) {
            return PeaceProposeOutcome.of(PeaceProposeResult.ACTOR_NOT_IN_A_NATION);
        }
        Nation actor = actorOpt.get();

        // Proposing peace requires the same DECLARE_WAR permission as declaring.
        if (!actor.can(playerId, NationPermission.DECLARE_WAR)) {
            return PeaceProposeOutcome.of(PeaceProposeResult.ACTOR_LACKS_PERMISSION);
        }

        Optional<ComposableWarState> warOpt =
                state.composableWars().findById(new WarId(warUuid));
        // An unknown war and a war the actor is not part of both report WAR_NOT_FOUND.
        if (warOpt.isEmpty() || !warOpt.get().involves(actor.id())) {
            return PeaceProposeOutcome.of(PeaceProposeResult.WAR_NOT_FOUND);
        }

        ComposableWarState war = warOpt.get();
        // Surface a second proposal from the same side as a refusal instead of relying on
        // the engine's exception.
        if (war.hasPendingOffer() && war.negotiation().proposer().equals(actor.id())) {
            return PeaceProposeOutcome.of(PeaceProposeResult.ALREADY_PROPOSED);
        }
        // An offer pending from the opposing side is not refused here; proposeTerms decides what
        // happens to it.
        try {
            var events = war.proposeTerms(actor.id(),
                    PeaceTerms.whitePeace(), state.config());
            state.bus().publishAll(events);
            return PeaceProposeOutcome.of(PeaceProposeResult.OK);
        } catch (IllegalStateException e) {
            return new PeaceProposeOutcome(PeaceProposeResult.ENGINE_ERROR, e.getMessage());
        }
    }
}
