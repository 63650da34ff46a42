package dev.zendenex.nationsandwars.nation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Per-nation activity log: a bounded, append-only list of human-readable entries
 * (founded, member joined/left, role changed, …).
 *
 * <p>Each nation is capped at {@link #maxPerNation} newest entries; the oldest are dropped.
 *
 * <p>Entries are recorded by subscribing to nation {@link NationEvents} (see
 * {@link NationLogRecorder}); the store itself only holds and serves the log, with
 * no event-bus dependency.
 */
public final class NationLogStore {

    /** Default per-nation cap. */
    public static final int DEFAULT_MAX_PER_NATION = 50;

    private final int maxPerNation;
    private final Map<NationId, Deque<NationLogEntry>> logs = new ConcurrentHashMap<>();

    public NationLogStore() {
        this(DEFAULT_MAX_PER_NATION);
    }

    public NationLogStore(int maxPerNation) {
        // Caps below 1 are clamped to 1, so each nation always keeps at least its newest entry.
        this.maxPerNation = Math.max(1, maxPerNation);
    }

    /** Records an entry, evicting the oldest if the nation's log exceeds the cap. */
    public void record(NationId nationId, long timestamp, String message) {
        // Null ids and null or empty messages are silently dropped, and no bucket is created for
        // them.
        if (nationId == null || message == null || message.isEmpty()) return;
        var deque = logs.computeIfAbsent(nationId, k -> new ArrayDeque<>());
        deque.addLast(new NationLogEntry(timestamp, message));
        // Evicts from the front, oldest first: with the default cap of 50, the 51st entry pushes
        // out the first.
        while (deque.size() > maxPerNation) {
            deque.removeFirst();
        }
    }

    /** Restores a pre-built entry, evicting the oldest if the nation's log exceeds the cap. */
    public void restore(NationId nationId, NationLogEntry entry) {
        if (nationId == null || entry == null) return;
        var deque = logs.computeIfAbsent(nationId, k -> new ArrayDeque<>());
        // Entries must be restored oldest first so eviction keeps the newest. Restoring more than
        // the cap keeps only the last cap entries.
        deque.addLast(entry);
        while (deque.size() > maxPerNation) {
            deque.removeFirst();
        }
    }

    /** Up to {@code limit} newest entries for {@code nationId}, newest first. */
    public List<NationLogEntry> recent(NationId nationId, int limit) {
        var deque = logs.get(nationId);
        if (deque == null) return List.of();
        // The limit must be non-negative; a negative initial capacity throws.
        var out = new ArrayList<NationLogEntry>(Math.min(limit, deque.size()));
        var it = deque.descendingIterator();
        while (it.hasNext() && out.size() < limit) {
            out.add(it.next());
        }
        return out;
    }

    /** All entries for {@code nationId}, oldest first. */
    public List<NationLogEntry> all(NationId nationId) {
        var deque = logs.get(nationId);
        // Returns a copy, so callers cannot change the stored log.
        return deque == null ? List.of() : new ArrayList<>(deque);
    }

    /** The set of nations that have at least one log entry. */
    public Set<NationId> nations() {
        // Live read-only view of the keys. Buckets are only created when an entry is added and
        // never shrink below one, so every key has at least one entry.
        return Collections.unmodifiableSet(logs.keySet());
    }

    public int size(NationId nationId) {
        var deque = logs.get(nationId);
        return deque == null ? 0 : deque.size();
    }

    public int maxPerNation() {
        return maxPerNation;
    }

    /** Drops a disbanded nation's log. */
    public void removeNation(NationId nationId) {
        logs.remove(nationId);
    }

    /** Removes log buckets whose nation no longer exists. */
    public int pruneOrphans(Predicate<NationId> exists) {
        int pruned = 0;
        var it = logs.keySet().iterator();
        // Ids are collected first and removed afterwards; the return value is the number of
        // buckets removed.
        var toRemove = new ArrayList<NationId>();
        while (it.hasNext()) {
            NationId id = it.next();
            if (!exists.test(id)) {
                toRemove.add(id);
            }
        }
        for (var id : toRemove) {
            logs.remove(id);
            pruned++;
        }
        return pruned;
    }

    /** Wipes every nation's log. */
    public void clear() {
        logs.clear();
    }
}
