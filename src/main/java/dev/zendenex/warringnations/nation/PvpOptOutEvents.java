/*
 * Holds the two events that PvpOptOutStore returns when a player's or a nation's opt-out flag
 * actually flips, with the new state in optedOut.
 */
package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;

import java.util.UUID;

public final class PvpOptOutEvents {

    private PvpOptOutEvents() {}

    public record PlayerOptOutChanged(UUID playerId, boolean optedOut) implements DomainEvent {}

    public record NationOptOutChanged(NationId nationId, boolean optedOut) implements DomainEvent {}
}
