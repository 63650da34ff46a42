package dev.zendenex.warringnations.koth;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.Optional;

/** Domain events for KOTH sites and rounds. */
public final class KothEvents {
    private KothEvents() {}

    /**
     * Site ids in these events keep the caller's casing, while the stores key them in lower case.
     */
    public record SiteCreated(String siteId) implements DomainEvent {}

    public record SiteDeleted(String siteId) implements DomainEvent {}

    public record RoundStarted(String siteId) implements DomainEvent {}

    /** winner empty when no nation scored during the round. */
    public record RoundEnded(String siteId, Optional<NationId> winner, long reward) implements DomainEvent {}
}
