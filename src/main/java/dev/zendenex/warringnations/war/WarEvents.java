package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

/**
 * Domain events of the war facet, published through the {@code DomainEventBus}.
 */
public final class WarEvents {
    /**
     * This class only holds the event records and cannot be instantiated.
     */
    private WarEvents() {
    }

    public record PendingApproval(
            WarId warId, NationId attacker, NationId defender, WarModel model) implements DomainEvent {
    }

    /**
     * Unlike PendingApproval, this event carries no WarModel.
     */
    public record ApprovalDenied(WarId warId, NationId attacker, NationId defender) implements DomainEvent {
    }

    public record Declared(
            WarId warId, NationId attacker, NationId defender, WarModel model) implements DomainEvent {
    }

    public record Started(WarId warId, NationId attacker, NationId defender) implements DomainEvent {
    }

    /**
     * Carries only the end reason. Winner and loser are published separately in WarResolved.
     */
    public record Ended(
            WarId warId, NationId attacker, NationId defender, WarEndReason reason) implements DomainEvent {
    }

    public record PhaseChanged(
            WarId warId, WarPhase oldPhase, WarPhase newPhase) implements DomainEvent {
    }

    public record Ticked(WarId warId, int ticksElapsed) implements DomainEvent {
    }

    public record PeaceProposed(WarId warId, NationId proposer) implements DomainEvent {
    }

    public record PeaceDeclined(WarId warId, NationId decliner) implements DomainEvent {
    }

    /**
     * Carries only the war id, so a listener that needs the objectives must look them up from the
     * war.
     */
    public record ObjectiveChanged(WarId warId) implements DomainEvent {
    }

    /**
     * Fired when {@code reinforcer} joins the war of {@code reinforcedAlly}
     * against {@code opponent}. {@code newWarId} identifies the reinforcer's war.
     */
    public record Reinforced(
            WarId newWarId,
            NationId reinforcer,
            NationId reinforcedAlly,
            NationId opponent) implements DomainEvent {
    }

    /**
     * Final outcome of a war. {@code winner}/{@code loser} are {@code null}
     * when the war ended without a winner.
     */
    public record WarResolved(
            WarId warId,
            NationId attacker,
            NationId defender,
            NationId winner,
            NationId loser,
            String warTypeId,
            int chunksAnnexed,
            WarEndReason reason) implements DomainEvent {
    }
}
