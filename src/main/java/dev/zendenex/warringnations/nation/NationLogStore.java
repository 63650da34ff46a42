/*
 * Keeps a bounded, in-memory history of log entries for each nation, held oldest first in one
 * deque per nation. Both record, which builds an entry from a timestamp and a message, and
 * restore, which takes a ready-made entry, append at the tail and then drop entries from the head.
 * Together they cap each nation at maxPerNation entries. recent reads back newest first and all
 * reads oldest first. Whole nations are dropped one at a time, by a keep-predicate or all at once.
 */
package dev.zendenex.warringnations.nation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public final class NationLogStore {
    public static final int DEFAULT_MAX_PER_NATION = 50;

    private final int maxPerNation;
    private final Map<NationId, Deque<NationLogEntry>> logs = new ConcurrentHashMap<>();

    public NationLogStore() {
        this(DEFAULT_MAX_PER_NATION);
    }

    public NationLogStore(int maxPerNation) {
        // Clamps the cap to at least 1, so 0 or -5 becomes 1 and a nation always keeps its latest
        // entry.
        this.maxPerNation = Math.max(1, maxPerNation);
    }

    public void record(NationId nation, long timestampMs, String message) {
        // A null nation or a null or empty message is dropped silently, and no deque is created
        // for the nation.
        if (nation == null || message == null || message.isEmpty()) return;

        Deque<NationLogEntry> deque = logs.computeIfAbsent(nation, k -> new ArrayDeque<>());
        deque.addLast(new NationLogEntry(timestampMs, message));
        // With the default cap of 50, the 51st entry pushes out the single oldest one, leaving
        // entries 2 to 51.
        while (deque.size() > maxPerNation) {
            deque.removeFirst();
        }
    }

    public void restore(NationId nation, NationLogEntry entry) {
        if (nation == null || entry == null) return;
        // Follows the same append-then-trim path as record but stores the given entry object as
        // is, with no message check.
        Deque<NationLogEntry> deque = logs.computeIfAbsent(nation, k -> new ArrayDeque<>());
        deque.addLast(entry);
        while (deque.size() > maxPerNation) {
            deque.removeFirst();
        }
    }

    /**
     * Walks the deque from the tail, so results run newest first: entries A, B, C with limit 2
     * give [C, B]. An unknown nation gives an empty immutable list, and a limit of zero gives an
     * empty list.
     */
    public List<NationLogEntry> recent(NationId nation, int limit) {
        Deque<NationLogEntry> deque = logs.get(nation);
        if (deque == null) return List.of();
        List<NationLogEntry> out = new ArrayList<>(Math.min(limit, deque.size()));
        Iterator<NationLogEntry> it = deque.descendingIterator();
        while (it.hasNext() && out.size() < limit) {
            out.add(it.next());
        }
        return out;
    }

    public List<NationLogEntry> all(NationId nation) {
        Deque<NationLogEntry> deque = logs.get(nation);
        // Returns a fresh copy in oldest-first order, so edits to the list never reach the stored
        // deque.
        return deque == null ? List.of() : new ArrayList<>(deque);
    }

    /**
     * The view is live: nations added or removed later show up in it, but it cannot be modified
     * through this set.
     */
    public Set<NationId> nations() {
        return Collections.unmodifiableSet(logs.keySet());
    }

    public int size(NationId nation) {
        Deque<NationLogEntry> deque = logs.get(nation);
        return deque == null ? 0 : deque.size();
    }

    public int maxPerNation() {
        return maxPerNation;
    }

    public void removeNation(NationId nation) {
        logs.remove(nation);
    }

    /**
     * Drops every nation for which keep returns false and returns how many were dropped. The keys
     * are collected first and removed afterwards.
     */
    public int pruneOrphans(Predicate<NationId> keep) {
        List<NationId> toRemove = new ArrayList<>();
        for (NationId nation : logs.keySet()) {
            if (!keep.test(nation)) toRemove.add(nation);
        }
        toRemove.forEach(logs::remove);
        return toRemove.size();
    }

    public void clear() {
        logs.clear();
    }
}
