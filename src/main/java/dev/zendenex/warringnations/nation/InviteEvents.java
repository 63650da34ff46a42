package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;

import java.util.UUID;

/** Domain events for nation invites. */
public final class InviteEvents {
    /**
     * Namespace for the invite event records only. The private constructor blocks instances.
     */
    private InviteEvents() {}

    /** A direct invite was issued to {@code playerId} for {@code nation}. */
    public record Invited(UUID playerId, NationId nation) implements DomainEvent {}

    /** The invited player accepted (joined). */
    public record InviteAccepted(UUID playerId, NationId nation) implements DomainEvent {}

    /** The invited player declined. */
    public record InviteDeclined(UUID playerId, NationId nation) implements DomainEvent {}
}
