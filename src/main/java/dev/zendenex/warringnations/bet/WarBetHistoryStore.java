/*
 * Keeps each bettor's most recent war-bet resolutions in memory, with the newest at the tail of a
 * per-player deque capped at a fixed size. record and restore both append and then trim the oldest
 * entries, so restoring saved entries in their stored order rebuilds the same deques. recent reads
 * one bettor's deque backwards for newest-first display, and all hands out copied lists for
 * persistence.
 */
package dev.zendenex.warringnations.bet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Bettor-scoped recent war-bet resolutions for quick follow-up display. */
public final class WarBetHistoryStore {
    public static final int DEFAULT_MAX_ENTRIES_PER_PLAYER = 50;

    private final int maxEntriesPerPlayer;
    private final Map<UUID, Deque<WarBetHistoryEntry>> byPlayer = new HashMap<>();

    public WarBetHistoryStore() {
        this(DEFAULT_MAX_ENTRIES_PER_PLAYER);
    }

    public WarBetHistoryStore(int maxEntriesPerPlayer) {
        // A cap of zero or below is raised to 1, so each stored deque keeps at least its newest
        // entry.
        this.maxEntriesPerPlayer = Math.max(1, maxEntriesPerPlayer);
    }

    public void record(WarBetHistoryEntry entry) {
        if (entry == null) {
            return;
        }
        Deque<WarBetHistoryEntry> entries = byPlayer.computeIfAbsent(entry.bettor(), ignored -> new ArrayDeque<>());
        entries.addLast(entry);
        // Drops from the head, which holds the oldest entry; with the default cap of 50, the 51st
        // record evicts the first.
        while (entries.size() > maxEntriesPerPlayer) {
            entries.removeFirst();
        }
    }

    /** Rebuild from durable storage, preserving insertion order. Not a live domain event. */
    public void restore(WarBetHistoryEntry entry) {
        if (entry == null) {
            return;
        }
        Deque<WarBetHistoryEntry> entries = byPlayer.computeIfAbsent(entry.bettor(), ignored -> new ArrayDeque<>());
        entries.addLast(entry);
        while (entries.size() > maxEntriesPerPlayer) {
            entries.removeFirst();
        }
    }

    public List<WarBetHistoryEntry> recent(UUID bettor, int limit) {
        Deque<WarBetHistoryEntry> entries = byPlayer.get(bettor);
        if (entries == null || entries.isEmpty()) {
            return List.of();
        }
        // Walks from newest to oldest and stops at limit, so a limit of 0 gives an empty list and
        // a limit above the stored count returns every entry.
        List<WarBetHistoryEntry> recent = new ArrayList<>(Math.min(limit, entries.size()));
        Iterator<WarBetHistoryEntry> iterator = entries.descendingIterator();
        while (iterator.hasNext() && recent.size() < limit) {
            recent.add(iterator.next());
        }
        return recent;
    }

    public Map<UUID, List<WarBetHistoryEntry>> all() {
        Map<UUID, List<WarBetHistoryEntry>> snapshot = new HashMap<>();
        byPlayer.forEach((bettor, entries) -> {
            if (!entries.isEmpty()) {
                snapshot.put(bettor, List.copyOf(entries));
            }
        });
        return snapshot;
    }

    public void clear() {
        byPlayer.clear();
    }
}
