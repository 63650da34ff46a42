/*
 * Immutable event records for each step of a non-aggression pact: a request sent, a request
 * declined, a request accepted into an active pact, or a pact revoked. Each names both nations in
 * the order its emitter passed them.
 */
package dev.zendenex.warringnations.diplomacy;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

/** Domain events for the non-aggression pact lifecycle. */
public final class NonAggressionPactEvents {

    private NonAggressionPactEvents() {
    }

    public record RequestSent(NationId from, NationId to) implements DomainEvent {
    }

    public record RequestDeclined(NationId requester, NationId decliner) implements DomainEvent {
    }

    public record Activated(NationId requester, NationId accepter) implements DomainEvent {
    }

    public record Revoked(NationId by, NationId other) implements DomainEvent {
    }
}
