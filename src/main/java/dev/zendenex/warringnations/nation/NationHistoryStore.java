/*
 * Keeps, per nation, a bounded chronological queue of size snapshots in a concurrent map. New
 * snapshots go on at the tail, and the head is evicted once the cap is exceeded.
 * NationHistoryRecorder appends through record, while restore feeds saved snapshots back in.
 * Readers get the newest snapshot via latest, or copies via between and all. Nations can be
 * dropped one at a time, by a liveness check, or all at once.
 */
package dev.zendenex.warringnations.nation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public final class NationHistoryStore {

    /**
     * At the recorder's one-hour interval, 2880 snapshots cover 120 days per nation.
     */
    public static final int DEFAULT_MAX_PER_NATION = 2880;

    public static final long SNAPSHOT_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(1);

    private final int maxPerNation;
    private final Map<NationId, Deque<NationSizeSnapshot>> history = new ConcurrentHashMap<>();

    public NationHistoryStore() {
        this(DEFAULT_MAX_PER_NATION);
    }

    public NationHistoryStore(int maxPerNation) {
        // Clamps the cap to at least one, so a cap of 0 or below still keeps the newest snapshot.
        this.maxPerNation = Math.max(1, maxPerNation);
    }

    public void record(NationId nation, NationSizeSnapshot snapshot) {
        if (nation == null || snapshot == null) {
            return;
        }
        Deque<NationSizeSnapshot> deque = history.computeIfAbsent(nation, k -> new ArrayDeque<>());
        deque.addLast(snapshot);
        // Trims from the oldest end: with a cap of 2, recording a third snapshot drops the first.
        while (deque.size() > maxPerNation) {
            deque.removeFirst();
        }
    }

    /**
     * Goes through record, so saved snapshots must be restored oldest first; otherwise latest
     * would not return the newest and trimming would not drop the oldest.
     */
    public void restore(NationId nation, NationSizeSnapshot snapshot) {
        record(nation, snapshot);
    }

    public NationSizeSnapshot latest(NationId nation) {
        Deque<NationSizeSnapshot> deque = history.get(nation);
        return deque == null ? null : deque.peekLast();
    }

    /**
     * Linear scan with both bounds inclusive. An unknown nation yields an immutable empty list;
     * otherwise the result is a new mutable list in insertion order.
     */
    public List<NationSizeSnapshot> between(NationId nation, long fromInclusive, long toInclusive) {
        Deque<NationSizeSnapshot> deque = history.get(nation);
        if (deque == null) {
            return List.of();
        }
        List<NationSizeSnapshot> result = new ArrayList<>();
        for (NationSizeSnapshot snapshot : deque) {
            if (snapshot.timestamp() >= fromInclusive && snapshot.timestamp() <= toInclusive) {
                result.add(snapshot);
            }
        }
        return result;
    }

    public List<NationSizeSnapshot> all(NationId nation) {
        Deque<NationSizeSnapshot> deque = history.get(nation);
        return deque == null ? List.of() : new ArrayList<>(deque);
    }

    /**
     * Returns a read-only view of the live key set, so it reflects later additions and removals.
     */
    public Set<NationId> nations() {
        return Collections.unmodifiableSet(history.keySet());
    }

    public void removeNation(NationId nation) {
        history.remove(nation);
    }

    public int pruneOrphans(Predicate<NationId> isAlive) {
        // Ids are collected first and removed afterwards, rather than removed while iterating the
        // key set.
        List<NationId> orphaned = new ArrayList<>();
        for (NationId nation : history.keySet()) {
            if (!isAlive.test(nation)) {
                orphaned.add(nation);
            }
        }
        orphaned.forEach(history::remove);
        return orphaned.size();
    }

    public void clear() {
        history.clear();
    }
}
