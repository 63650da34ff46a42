package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Per-player nation-chat mute store.
 *
 * <p>Mutations return the events describing what changed rather than publishing; the caller is
 * responsible for emitting through the domain event bus. That keeps this class agnostic to the
 * bus instance.</p>
 *
 * @see NationChatMuteEvents.ChatMuteChanged for a toggle event
 */
public final class NationChatMuteStore {
    /**
     * Membership means muted. Any player not in the set, including one never seen, counts as
     * unmuted.
     */
    private final Set<UUID> mutedPlayers = new HashSet<>();

    /** Mute a player's nation chat, returning a state update event, or nothing if already muted. */
    public List<DomainEvent> mute(UUID playerId) {
        // Let us know if there was already an entry i.e., nothing updated - for idempotency
        if(!mutedPlayers.add(playerId)) return List.of();
        // New entry, return an event letting us know the status changed
        return List.of(new NationChatMuteEvents.ChatMuteChanged(playerId, true));
    }

    /** Un-mute a player's nation chat, returning a state update event, or nothing if not muted. */
    public List<DomainEvent> unmute(UUID playerId) {
        // Let us know if there was no entry i.e. nothing updated - for idempotency
        if(!mutedPlayers.remove(playerId)) return List.of();
        // Entry removed, return an event letting us know the status changed
        return List.of(new NationChatMuteEvents.ChatMuteChanged(playerId, false));
    }

    /** Whether the player is currently nation-chat-muted. */
    public boolean isMuted(UUID playerId) {
        return mutedPlayers.contains(playerId);
    }

    /** Immutable snapshot for the persistence layer. */
    public Set<UUID> snapshot() {
        // Set.copyOf rejects null elements, so ids passed to mute and restore must be non-null for
        // this call to succeed.
        return Set.copyOf(mutedPlayers);
    }

    /**
     * Restore a single mute entry without emitting any change events, when
     * bootstrapping from a persisted snapshot.
     */
    public void restore(UUID playerId) {
        // No event is returned, and adding an already restored id has no effect.
        mutedPlayers.add(playerId);
    }

    public void clear() {
        // Cleared mutes produce no events, so any subscriber snapshots must be reset separately.
        mutedPlayers.clear();
    }
}
