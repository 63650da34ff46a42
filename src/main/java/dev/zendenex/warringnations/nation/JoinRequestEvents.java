package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;

import java.util.UUID;

/**
 * Domain events for join applications, published through the {@link dev.zendenex.warringnations.api.DomainEventBus}.
 */
public final class JoinRequestEvents {
    /**
     * Namespace for the join application event records only. The private constructor blocks
     * instances. Each application produces one Applied event and at most one Resolved event
     * carrying its outcome.
     */
    private JoinRequestEvents() {}
    
    /** A new join application was recorded.
     * @param playerId the applying player
     * @param nation the target nation
     */
    public record Applied(UUID playerId, NationId nation) implements DomainEvent {}

    /** A join application was resolved terminally.
     * @param playerId the applicant
     * @param nation the target nation
     * @param outcome ACCEPTED (applicant joined), REJECTED (declined), WITHDRAWN (applicant cancelled)
     */
    public record Resolved(UUID playerId, NationId nation, Outcome outcome) implements DomainEvent { public enum Outcome { ACCEPTED, REJECTED, WITHDRAWN }
    }
}
