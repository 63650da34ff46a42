/*
 * Keeps opted-out player UUIDs and nation ids in two in-memory sets. Each opt-out or opt-in method
 * returns a one-event list only when its set changes and an empty list on a repeat, so callers can
 * publish the result as is. isProtected combines both sets. The restore methods, snapshots and
 * clear serve loading and saving and emit no events.
 */
package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Player- and nation-level PVP opt-out state. A player is protected while THEY
 * are opted out OR while THEIR NATION is opted out; a nation opt-out protects
 * its whole membership.
 */
public final class PvpOptOutStore {

    private final Set<UUID> optedOutPlayers = new HashSet<>();
    private final Set<NationId> optedOutNations = new HashSet<>();

    public List<DomainEvent> optOutPlayer(UUID playerId) {
        // Set.add returns false for a player who is already opted out, so a second opt-out gives
        // no event.
        return optedOutPlayers.add(playerId)
                ? List.of(new PvpOptOutEvents.PlayerOptOutChanged(playerId, true))
                : List.of();
    }

    public List<DomainEvent> optInPlayer(UUID playerId) {
        // Removing a player who was never opted out returns an empty list rather than an opt-in
        // event.
        return optedOutPlayers.remove(playerId)
                ? List.of(new PvpOptOutEvents.PlayerOptOutChanged(playerId, false))
                : List.of();
    }

    public boolean isPlayerOptedOut(UUID playerId) {
        return optedOutPlayers.contains(playerId);
    }

    public List<DomainEvent> optOutNation(NationId nationId) {
        return optedOutNations.add(nationId)
                ? List.of(new PvpOptOutEvents.NationOptOutChanged(nationId, true))
                : List.of();
    }

    public List<DomainEvent> optInNation(NationId nationId) {
        return optedOutNations.remove(nationId)
                ? List.of(new PvpOptOutEvents.NationOptOutChanged(nationId, false))
                : List.of();
    }

    public boolean isNationOptedOut(NationId nationId) {
        return optedOutNations.contains(nationId);
    }

    /** The cumulative rule: actor is self-protected or their nation is protected. */
    public boolean isProtected(UUID playerId, NationId nationIdOrNull) {
        // A null nation id leaves only the player set to decide, so a player who is not in that
        // set and has no nation is unprotected.
        return optedOutPlayers.contains(playerId)
                || (nationIdOrNull != null && optedOutNations.contains(nationIdOrNull));
    }

    /** Drop the per-nation flag. */
    public void removeNation(NationId nationId) {
        optedOutNations.remove(nationId);
    }

    /**
     * Removes every nation id the predicate reports as gone and returns how many were dropped;
     * with 5 flagged nations of which 2 no longer exist, 3 remain and 2 is returned.
     */
    public int pruneOrphans(Predicate<NationId> nationExists) {
        int before = optedOutNations.size();
        optedOutNations.removeIf(id -> !nationExists.test(id));
        return before - optedOutNations.size();
    }

    public Set<UUID> playerSnapshot() {
        // Set.copyOf gives an immutable copy, so later changes to the store do not show in a
        // snapshot already taken.
        return Set.copyOf(optedOutPlayers);
    }

    public Set<NationId> nationSnapshot() {
        return Set.copyOf(optedOutNations);
    }

    /**
     * Adds the player directly with no event, unlike optOutPlayer.
     */
    public void restorePlayer(UUID playerId) {
        optedOutPlayers.add(playerId);
    }

    public void restoreNation(NationId nationId) {
        optedOutNations.add(nationId);
    }

    public void clear() {
        optedOutPlayers.clear();
        optedOutNations.clear();
    }
}
