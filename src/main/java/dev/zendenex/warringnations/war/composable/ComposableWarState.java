package dev.zendenex.warringnations.war.composable;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.CaptureEvents;
import dev.zendenex.warringnations.war.WarEndReason;
import dev.zendenex.warringnations.war.WarEvents;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.WarPhase;
import dev.zendenex.warringnations.war.WarScore;
import dev.zendenex.warringnations.war.composable.negotiated.NegotiationMath;
import dev.zendenex.warringnations.war.composable.negotiated.PeaceNegotiation;
import dev.zendenex.warringnations.war.composable.negotiated.PeaceTerms;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable aggregate root for a single war. Score is recorded externally via
 * {@link #awardScore(NationId, int, int)}.
 *
 * <p><b>State transitions:</b>
 * <pre>
 *   declare --> PENDING_APPROVAL (approval required) or DECLARED
 *   PENDING_APPROVAL --approve--> DECLARED
 *   PENDING_APPROVAL --deny--> ENDED
 *   DECLARED --tick(cooldown)--> ACTIVE --score threshold / surrender--> ENDED
 *   ACTIVE --tick(warEndCooldown)--> ENDED (reason TIMEOUT)
 *   ACTIVE --proposeTerms--> ACTIVE (+ PeaceNegotiation attached)
 *   PeaceNegotiation --tick past deadline--> auto-resolve, ENDED (reason PEACE_TREATY)
 * </pre>
 *
 * <p><b>Mutable fields:</b> only {@code phase}, {@code ticksElapsed}, {@code score} and
 * {@code negotiation} mutate. The identity fields (id, attacker, defender, warTypeId) are
 * assigned once during construction.
 */
public final class ComposableWarState {
    private final WarId id;
    private final NationId attacker;
    private final NationId defender;
    private final String warTypeId;

    private WarPhase phase;
    private int ticksElapsed;
    private WarScore score = WarScore.zero();
    private PeaceNegotiation negotiation;

    private ComposableWarState(WarId id, NationId attacker, NationId defender, String warTypeId, WarPhase phase) {
        // Every construction path, including restore, goes through this check.
        if (attacker.equals(defender)) {
            throw new IllegalStateException("A nation cannot declare war on itself");
        }
        this.id = id;
        this.attacker = attacker;
        this.defender = defender;
        this.warTypeId = warTypeId;
        this.phase = phase;
    }

    /** Fresh war that starts directly in the ACTIVE phase. */
    public ComposableWarState(WarId id, NationId attacker, NationId defender, String warTypeId) {
        // Skips the registry checks, approval and cooldown, and emits no events.
        this(id, attacker, defender, warTypeId, WarPhase.ACTIVE);
    }

    /**
     * Restoration factory. Preserves an in-flight negotiation along with phase, ticks and score.
     */
    public static ComposableWarState restore(WarId id, NationId attacker, NationId defender,
                                             String warTypeId, WarPhase phase,
                                             int ticksElapsed, WarScore score,
                                             PeaceNegotiation negotiation) {
        // The restored fields are taken as given without validation; a null negotiation means no
        // offer is pending.
        ComposableWarState s = new ComposableWarState(id, attacker, defender, warTypeId, phase);
        s.ticksElapsed = ticksElapsed;
        s.score = score;
        s.negotiation = negotiation;
        return s;
    }

    /**
     * Gatekeeper factory: refuses the declaration if these two nations are already at war or a
     * declaration between them is awaiting approval. When {@link WnGameplayConfig#requireWarApproval()}
     * is on, the war enters {@link WarPhase#PENDING_APPROVAL} until staff approve or deny it.
     */
    public static List<DomainEvent> declare(
            ComposableWarRegistry registry, WarId id, NationId attacker, NationId defender,
            String warTypeId, WnGameplayConfig config) {

        // isAtWar only counts ongoing wars, so a pending request needs its own check below. An
        // ended war between the same pair does not block a new declaration.
        if (registry.isAtWar(attacker, defender)) {
            throw new IllegalStateException("A war already exists between these nations");
        }
        if (registry.isPendingBetween(attacker, defender)) {
            throw new IllegalStateException("A war declaration between these nations is already awaiting staff approval");
        }
        WarPhase initial = config.requireWarApproval() ? WarPhase.PENDING_APPROVAL : WarPhase.DECLARED;
        ComposableWarState state = new ComposableWarState(id, attacker, defender, warTypeId, initial);
        // The war is registered before its events are returned; publishing them is left to the
        // caller.
        registry.add(state);
        return initial == WarPhase.PENDING_APPROVAL
                ? List.of(new ComposableWarEvents.PendingApproval(id, attacker, defender, warTypeId))
                : List.of(new ComposableWarEvents.Declared(id, attacker, defender, warTypeId));
    }

    /** Staff approved a {@link WarPhase#PENDING_APPROVAL} war; it proceeds through the cooldown. */
    public List<DomainEvent> approve() {
        if (phase != WarPhase.PENDING_APPROVAL) {
            throw new IllegalStateException("War is not awaiting approval");
        }
        this.phase = WarPhase.DECLARED;
        return List.of(new ComposableWarEvents.Declared(id, attacker, defender, warTypeId));
    }

    /**
     * Staff denied a {@link WarPhase#PENDING_APPROVAL} war. The war ends with no score change.
     */
    public List<DomainEvent> deny() {
        if (phase != WarPhase.PENDING_APPROVAL) {
            throw new IllegalStateException("War is not awaiting approval");
        }
        // Sets ENDED directly instead of calling end(), so only ApprovalDenied is emitted, with no
        // PhaseChanged or Ended.
        this.phase = WarPhase.ENDED;
        return List.of(new WarEvents.ApprovalDenied(id, attacker, defender));
    }

    /** DECLARED -> ACTIVE. Emits {@link WarEvents.PhaseChanged} for audit. */
    public List<DomainEvent> start() {
        if (this.phase != WarPhase.DECLARED) {
            throw new IllegalStateException("War is not in DECLARED phase");
        }
        WarPhase from = this.phase;
        this.phase = WarPhase.ACTIVE;
        // Reset so that the end cooldown and negotiation deadlines count from activation, not from
        // declaration.
        this.ticksElapsed = 0;
        return List.of(
                new WarEvents.PhaseChanged(id, from, WarPhase.ACTIVE),
                new WarEvents.Started(id, attacker, defender));
    }

    /**
     * Call-per-tick driver. Transitions DECLARED -> ACTIVE at the warDeclarationCooldownTicks
     * mark; auto-ends the war with TIMEOUT at warEndCooldownTicks. Returns the emitted
     * events (empty once the war is no longer ongoing).
     *
     * <p>If a negotiation is still pending when its deadline passes, it is auto-resolved and the
     * war ends as a peace treaty.
     */
    public List<DomainEvent> tick(WnGameplayConfig config) {
        if (!phase.isOngoing()) return List.of();
        // Incremented before any check, so the first tick counts as 1. With a declaration cooldown
        // of 3, the third tick starts the war.
        ticksElapsed++;
        if (phase == WarPhase.DECLARED && ticksElapsed >= config.warDeclarationCooldownTicks()) {
            return start();
        }
        // Checked before the timeout, so when a deadline and warEndCooldownTicks fall on the same
        // tick, the war ends as PEACE_TREATY rather than TIMEOUT. Each branch returns, so a
        // transition tick emits no Ticked event.
        if (phase == WarPhase.ACTIVE && negotiation != null
                && ticksElapsed >= negotiation.deadlineTicksElapsed()) {
            return autoResolveNegotiation(config);
        }
        if (phase == WarPhase.ACTIVE && ticksElapsed >= config.warEndCooldownTicks()) {
            return end(WarEndReason.TIMEOUT);
        }
        return List.of(new WarEvents.Ticked(id, ticksElapsed));
    }

    /**
     * Kernel-level auto-resolve. Priority order:
     * <ol>
     *   <li>Pending ultimatum: its terms become binding.</li>
     *   <li>Pending mediation: resolves as white peace.</li>
     *   <li>Otherwise attacker dominance decides. Below
     *       {@link WnGameplayConfig#autoResolveDominanceThreshold} the result is white peace; above
     *       it the dominant side demands cession and reparations, each derived from half the
     *       entitlement divided by its weight and capped at 100.</li>
     * </ol>
     */
    private List<DomainEvent> autoResolveNegotiation(WnGameplayConfig config) {
        PeaceTerms resolved;
        if (negotiation.ultimatum()) {
            resolved = negotiation.terms();
        } else if (negotiation.mediator() != null) {
            resolved = PeaceTerms.whitePeace();
        } else {
            double attackerDom = NegotiationMath.attackerDominance(score, config);
            // Compared by magnitude so that either side can dominate. A value exactly at the
            // threshold produces a demand, not white peace.
            if (Math.abs(attackerDom) < config.autoResolveDominanceThreshold()) {
                resolved = PeaceTerms.whitePeace();
            } else {
                // A positive value favours the attacker; zero or negative favours the defender.
                NationId winner = attackerDom > 0 ? attacker : defender;
                // Integer halving: an entitlement of 31 gives 15. With cessionWeight 0.5 that
                // yields floor(30) = 30; with reparationWeight 2.0 it yields floor(7.5) = 7.
                int totalPct = NegotiationMath.entitlement(Math.abs(attackerDom), config) / 2;
                // The 0.0001 floor stops a zero or negative weight from dividing by zero. A zero
                // weight then gives a huge quotient that the cap clamps to 100.
                int cession = (int) Math.min(100, Math.floor(totalPct / Math.max(0.0001, config.cessionWeight())));
                int reparations = (int) Math.min(100, Math.floor(totalPct / Math.max(0.0001, config.reparationWeight())));
                // Avoids a demand that asks for nothing.
                if (cession <= 0 && reparations <= 0) {
                    resolved = PeaceTerms.whitePeace();
                } else {
                    resolved = PeaceTerms.demand(winner, cession, reparations);
                }
            }
        }
        // Cleared before ending so that no offer outlives the war.
        this.negotiation = null;
        List<DomainEvent> out = new ArrayList<>();
        out.add(new ComposableWarEvents.NegotiationAutoResolved(id, resolved));
        out.addAll(end(WarEndReason.PEACE_TREATY));
        return out;
    }

    /** Ends the war, recording the reason. No-op if it has already ended. */
    public List<DomainEvent> end(WarEndReason reason) {
        if (this.phase == WarPhase.ENDED) return List.of();
        WarPhase from = this.phase;
        this.phase = WarPhase.ENDED;
        return List.of(
                new WarEvents.PhaseChanged(id, from, WarPhase.ENDED),
                new WarEvents.Ended(id, attacker, defender, reason));
    }

    /** Either side concedes. {@code loser} is the surrendering nation. */
    public List<DomainEvent> surrender(NationId loser) {
        if (!involves(loser)) {
            throw new IllegalStateException("Not a party to this war");
        }
        // Any party that is not the attacker is the defender, so the defender surrendering gives
        // ATTACKER_WON. On an ended war, end() returns no events.
        WarEndReason reason = loser.equals(attacker)
                ? WarEndReason.DEFENDER_WON
                : WarEndReason.ATTACKER_WON;
        return end(reason);
    }

    /**
     * Records external score and auto-ends the war when {@code threshold} is reached. The
     * caller decides what earns points; the kernel just accumulates the number.
     */
    public List<DomainEvent> awardScore(NationId winner, int points, int threshold) {
        // Only one side's score moves per call. WarScoreChanged is always emitted first, and the
        // attacker's threshold is tested before the defender's.
        this.score = winner.equals(attacker) ? score.addAttacker(points) : score.addDefender(points);
        List<DomainEvent> out = new ArrayList<>();
        out.add(new CaptureEvents.WarScoreChanged(
                id, score.attackerScore(), score.defenderScore()));
        if (score.attackerWins(threshold)) out.addAll(end(WarEndReason.ATTACKER_WON));
        else if (score.defenderWins(threshold)) out.addAll(end(WarEndReason.DEFENDER_WON));
        return out;
    }

    // --- negotiated peace ---

    /** A party to the war puts concrete peace terms on the table. */
    public List<DomainEvent> proposeTerms(NationId by, PeaceTerms terms, WnGameplayConfig config) {
        if (phase != WarPhase.ACTIVE) {
            throw new IllegalStateException("War is not active");
        }
        if (!involves(by)) {
            throw new IllegalStateException("Not a party to this war");
        }
        // Replaces any pending offer, including an ultimatum or mediation, and restarts the round
        // at 0. The deadline is absolute: proposed at tick 100 with 40 negotiation ticks, it
        // expires at 140.
        this.negotiation = new PeaceNegotiation(by, terms, 0, false, null,
                ticksElapsed + config.peaceNegotiationTicks());
        return List.of(new ComposableWarEvents.PeaceTermsProposed(id, by, terms));
    }

    /**
     * Counter-offer round. Must come from the party that is NOT the current proposer so the
     * exchange alternates. Mediated proposals cannot be countered.
     */
    public List<DomainEvent> counterTerms(NationId by, PeaceTerms terms, WnGameplayConfig config) {
        if (phase != WarPhase.ACTIVE) {
            throw new IllegalStateException("War is not active");
        }
        if (negotiation == null) {
            throw new IllegalStateException("No pending peace offer in this war");
        }
        // A mediated offer always fails here; it can only be accepted, declined or left to expire.
        if (negotiation.mediator() != null) {
            throw new IllegalStateException("Cannot counter a mediated proposal");
        }
        // Checked before party membership, so the own-offer message takes precedence.
        if (by.equals(negotiation.proposer())) {
            throw new IllegalStateException("Cannot counter your own offer");
        }
        if (!involves(by)) {
            throw new IllegalStateException("Not a party to this war");
        }
        // Each counter bumps the round and pushes the deadline out again from the current tick.
        this.negotiation = new PeaceNegotiation(by, terms, negotiation.round() + 1, false, null,
                ticksElapsed + config.peaceNegotiationTicks());
        // negotiation already holds the new offer here, so the event carries the incremented
        // round.
        return List.of(new ComposableWarEvents.PeaceTermsCountered(id, by, terms, negotiation.round()));
    }

    /**
     * Ultimatum: the proposer declares a binding demand with a grace window. If it is not
     * answered by the deadline, auto-resolve enforces the terms.
     */
    public List<DomainEvent> issueUltimatum(NationId by, PeaceTerms terms, WnGameplayConfig config) {
        if (phase != WarPhase.ACTIVE) {
            throw new IllegalStateException("War is not active");
        }
        if (!involves(by)) {
            throw new IllegalStateException("Not a party to this war");
        }
        // Continues the round count of whatever offer it replaces, including a mediated one.
        int round = negotiation == null ? 0 : negotiation.round() + 1;
        this.negotiation = new PeaceNegotiation(by, terms, round, true, null,
                ticksElapsed + config.ultimatumGraceTicks());
        // Reads the deadline from the negotiation just created.
        return List.of(new ComposableWarEvents.UltimatumIssued(id, by, terms, negotiation.deadlineTicksElapsed()));
    }

    /**
     * Third-party mediation offer. The mediator must not be a party to the war. If it is not
     * answered by the deadline, auto-resolve ends the war as white peace.
     */
    public List<DomainEvent> proposeMediation(NationId mediator, PeaceTerms terms, WnGameplayConfig config) {
        if (phase != WarPhase.ACTIVE) {
            throw new IllegalStateException("War is not active");
        }
        if (involves(mediator)) {
            throw new IllegalStateException("A war party cannot mediate its own war");
        }
        int round = negotiation == null ? 0 : negotiation.round() + 1;
        // The mediator is recorded as proposer as well, so neither war party counts as the
        // proposer.
        this.negotiation = new PeaceNegotiation(mediator, terms, round, false, mediator,
                ticksElapsed + config.peaceNegotiationTicks());
        return List.of(new ComposableWarEvents.MediationOffered(id, mediator, terms));
    }

    /**
     * Accept the currently-pending offer. Emits {@link PeaceTermsAccepted}, the {@link WarEndReason#PEACE_TREATY}
     * end events, and clears the active negotiation. For a mediated proposal, adds a {@link MediationSucceeded}
     * event naming the beneficiary.
     */
    public List<DomainEvent> acceptTerms(NationId accepter) {
        if (phase != WarPhase.ACTIVE) {
            throw new IllegalStateException("War is not active");
        }
        if (negotiation == null) {
            throw new IllegalStateException("No pending peace offer in this war");
        }
        // canAccept decides eligibility; the branches below only choose the error message.
        if (!negotiation.canAccept(accepter, attacker, defender)) {
            if (negotiation.proposer().equals(accepter)) {
                throw new IllegalStateException("Cannot accept your own offer");
            }
            throw new IllegalStateException("Not a party to this war");
        }
        PeaceTerms terms = negotiation.terms();
        // Captured before the negotiation is cleared, because the check below needs it afterwards.
        boolean wasMediated = negotiation.mediator() != null;
        this.negotiation = null;
        List<DomainEvent> out = new ArrayList<>();
        out.add(new ComposableWarEvents.PeaceTermsAccepted(id, accepter, terms));
        if (wasMediated) {
            out.add(new ComposableWarEvents.MediationSucceeded(id, terms.beneficiary()));
        }
        out.addAll(end(WarEndReason.PEACE_TREATY));
        return out;
    }

    /** Decline the currently-pending offer. War continues; negotiation cleared. */
    public List<DomainEvent> declineTerms(NationId decliner) {
        if (negotiation == null) {
            throw new IllegalStateException("No pending peace offer in this war");
        }
        // Only the attacker or defender can decline; a mediator cannot withdraw its own offer this
        // way.
        if (!involves(decliner)) {
            throw new IllegalStateException("Not a party to this war");
        }
        this.negotiation = null;
        return List.of(new ComposableWarEvents.PeaceTermsDeclined(id, decliner));
    }

    /** The pending negotiation, or null if none. */
    public PeaceNegotiation negotiation() { return negotiation; }

    /** True while a peace offer is pending. */
    public boolean hasPendingOffer() { return negotiation != null; }

    public WarId id() { return id; }

    public NationId attacker() { return attacker; }

    public NationId defender() { return defender; }

    public String warTypeId() { return warTypeId; }

    public WarPhase phase() { return phase; }

    public int ticksElapsed() { return ticksElapsed; }

    public WarScore score() { return score; }

    /**
     * The only notion of membership in this class; the mediator of an offer never counts as
     * involved.
     */
    public boolean involves(NationId nation) {
        return attacker.equals(nation) || defender.equals(nation);
    }
}
