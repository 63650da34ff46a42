package dev.zendenex.warringnations.war;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory store of per-player war stats.
 *
 * <p>Nothing is pre-created: a player gains a row on their first credited event,
 * and {@link #get} reads {@link PlayerWarStats#EMPTY} for anyone unrecorded.
 */
public final class PlayerWarStatsStore {

    private final Map<UUID, PlayerWarStats> byPlayer = new HashMap<>();

    /** {@code playerId}'s stats, or {@link PlayerWarStats#EMPTY} if unseen. */
    public PlayerWarStats get(UUID playerId) {
        return byPlayer.getOrDefault(playerId, PlayerWarStats.EMPTY);
    }

    /** Credits a kill; returns the killer's new kill total. */
    public int recordKill(UUID killer) {
        // get falls back to EMPTY, so a player's first kill creates their row with 1 kill.
        PlayerWarStats updated = get(killer).withKill();
        byPlayer.put(killer, updated);
        return updated.kills();
    }

    /** Credits a death; returns the victim's new death total. */
    public int recordDeath(UUID victim) {
        PlayerWarStats updated = get(victim).withDeath();
        byPlayer.put(victim, updated);
        return updated.deaths();
    }

    /**
     * Credits a completed war: {@code winners} get a win, {@code losers} get a
     * war fought. A player in both sets is credited only with the win.
     */
    public void recordWarOutcome(Set<UUID> winners, Set<UUID> losers) {
        // Winners are credited first so the loser pass can skip anyone in both sets. Each player
        // gains exactly one war per outcome.
        for (UUID winner : winners) {
            byPlayer.put(winner, get(winner).withWarWon());
        }
        for (UUID loser : losers) {
            if (winners.contains(loser)) {
                continue; // already credited with the win
            }
            byPlayer.put(loser, get(loser).withWarFought());
        }
    }

    /** Immutable copy of everyone with recorded stats. */
    public Map<UUID, PlayerWarStats> snapshot() {
        // This is a copy, so later changes to the store do not show in it.
        return Map.copyOf(byPlayer);
    }

    /** Restores one persisted row. */
    public void restore(UUID playerId, PlayerWarStats stats) {
        // Overwrites any existing row as given, with no checks on the counts.
        byPlayer.put(playerId, stats);
    }

    /** Drops every row. */
    public void clear() {
        byPlayer.clear();
    }
}
