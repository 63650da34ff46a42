package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;

import java.util.UUID;

/** Domain events returned by {@link NationChatMuteStore}. Carries the uuid + new value so
 * subscribers can update their in-memory mute snapshots without re-reading the store. */
public final class NationChatMuteEvents {
    private NationChatMuteEvents() {}

    /**
     * muted is the state after the change: true from mute, false from unmute.
     */
    public record ChatMuteChanged(UUID playerId, boolean muted) implements DomainEvent {}
}
