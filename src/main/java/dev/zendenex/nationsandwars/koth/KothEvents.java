/*
 * Immutable event records for King-of-the-Hill site creation, site deletion, and round start and
 * end.
 */
package dev.zendenex.nationsandwars.koth;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.Optional;

/** Domain events emitted by the King-of-the-Hill subsystem. */
public final class KothEvents {
    private KothEvents() {
    }

    public record SiteCreated(String siteId) implements DomainEvent {}

    public record SiteDeleted(String siteId) implements DomainEvent {}

    public record RoundStarted(String siteId) implements DomainEvent {}

    /**
     * winner is empty when nobody scored. reward is the amount actually paid, or 0 when nothing
     * was paid.
     */
    public record RoundEnded(String siteId, Optional<NationId> winner, long reward) implements DomainEvent {}
}
