package dev.zendenex.warringnations.diplomacy;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

/**
 * Domain events for the diplomacy system.
 */
public final class DiplomacyEvents {

    /**
     * Holds only nested event records. RelationChanged is the one DiplomacyHistoryRecorder listens
     * for; each becomes a DiplomacyRecord with the same from, to, old and new states.
     */
    private DiplomacyEvents() {}

    /** Fired whenever the relation between two nations changes. */
    public record RelationChanged(
            NationId from,
            NationId to,
            RelationState oldState,
            RelationState newState
    ) implements DomainEvent {}

    /** Fired when {@code from} asks {@code to} to ally. */
    public record AllyRequestSent(NationId from, NationId to) implements DomainEvent {}

    /** Fired when a pending ally request is accepted. */
    public record AllyRequestAccepted(NationId from, NationId to) implements DomainEvent {}

    /** Fired when a pending ally request is declined. */
    public record AllyRequestDeclined(NationId from, NationId to) implements DomainEvent {}
}
