package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.nation.NationId;

/**
 * These are immutable payloads for the domain bus. WarResolved is the one WarHistoryRecorder
 * consumes. Its winner and loser are null for PEACE_TREATY, ADMIN_ENDED and NATION_DISBANDED, and
 * for a war a nation fought against itself. chunksAnnexed is 0 or 1, and only a SIEGE won by the
 * attacker can make it 1.
 */
public final class WarEvents {

    /**
     * This class is only a namespace for the event records.
     */
    private WarEvents() {}

    /**
     * Emitted when a war declaration is queued for approval.
     */
    public record PendingApproval(
            WarId warId,
            NationId attacker,
            NationId defender,
            WarModel model
    ) implements DomainEvent {}

    /**
     * Emitted when a pending war approval is rejected.
     */
    public record ApprovalDenied(
            WarId warId,
            NationId attacker,
            NationId defender
    ) implements DomainEvent {}

    /**
     * Emitted when a {@link WarSession} is declared.
     */
    public record Declared(
            WarId warId,
            NationId attacker,
            NationId defender,
            WarModel model
    ) implements DomainEvent {}

    /**
     * Emitted when the war becomes active.
     */
    public record Started(
            WarId warId,
            NationId attacker,
            NationId defender
    ) implements DomainEvent {}

    /**
     * Emitted when a war ends by any {@link WarEndReason}.
     */
    public record Ended(
            WarId warId,
            NationId attacker,
            NationId defender,
            WarEndReason reason
    ) implements DomainEvent {}

    /**
     * Emitted when a {@link WarSession} transitions between phases
     * (e.g. ACTIVE → PEACE_NEGOTIATION).
     */
    public record PhaseChanged(
            WarId warId,
            WarPhase oldPhase,
            WarPhase newPhase
    ) implements DomainEvent {}

    /**
     * Emitted periodically while a war runs.
     */
    public record Ticked(
            WarId warId,
            int ticksElapsed
    ) implements DomainEvent {}

    /**
     * Emitted when one nation proposes peace, starting the negotiation window.
     */
    public record PeaceProposed(
            WarId warId,
            NationId proposer
    ) implements DomainEvent {}

    /**
     * Emitted when a pending peace proposal is declined.
     */
    public record PeaceDeclined(
            WarId warId,
            NationId decliner
    ) implements DomainEvent {}

    /**
     * Emitted when the objective list changes (added, removed, or captured).
     */
    public record ObjectiveChanged(
            WarId warId
    ) implements DomainEvent {}

    /**
     * Emitted as the final consequence of a war ending: who won and who lost.
     * {@code winner}/{@code loser} are {@code null} when the end has no
     * decision.
     */
    public record WarResolved(
            WarId warId,
            NationId attacker,
            NationId defender,
            NationId winner,
            NationId loser,
            WarModel model,
            int chunksAnnexed,
            WarEndReason reason
    ) implements DomainEvent {}
}
