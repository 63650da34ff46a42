package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Append-only log of completed wars. Pure domain type — no Minecraft imports.
 *
 * <p>{@link WarHistoryRecorder} appends a {@link WarRecord} when a war is resolved.
 * The store holds the most recent {@link #maxEntries} records in a bounded
 * {@link ArrayDeque}; older records fall off the front when the cap is exceeded.
 *
 * <p>Persistence is the adapter's job: {@link #all()} snapshots the store,
 * {@link #restore(WarRecord)} rehydrates it in insertion order on boot.
 */
public final class WarHistoryStore {

    /** Default cap on retained records before the oldest fall off. */
    public static final int DEFAULT_MAX_ENTRIES = 100;

    private final int maxEntries;
    private final Deque<WarRecord> records = new ArrayDeque<>();

    public WarHistoryStore() {
        this(DEFAULT_MAX_ENTRIES);
    }

    public WarHistoryStore(int maxEntries) {
        // A cap of 0 or less becomes 1, so the store always keeps the latest record.
        this.maxEntries = Math.max(1, maxEntries);
    }

    /** Appends a resolved war, evicting the oldest record if the cap is exceeded. */
    public void add(WarRecord record) {
        // Null records are dropped silently.
        if (record == null) return;
        records.addLast(record);
        while (records.size() > maxEntries) {
            records.removeFirst();
        }
    }

    /**
     * Rehydrates a persisted record on adapter startup. Appends in the order the
     * adapter feeds them (oldest → newest), so the deque ends up in insertion order
     * exactly as {@link #add(WarRecord)} built it. Identical to {@link #add} apart
     * from the intent being "load, don't record".
     */
    public void restore(WarRecord record) {
        if (record == null) return;
        records.addLast(record);
        // Feeding more than the cap keeps only the last ones fed. For example, 150 restored with a
        // cap of 100 keeps the final 100.
        while (records.size() > maxEntries) {
            records.removeFirst();
        }
    }

    /**
     * Returns the most recent {@code count} records, newest first. Returns fewer
     * if the store holds fewer. Returns an empty list for {@code count <= 0}.
     */
    public List<WarRecord> recent(int count) {
        // Clamping keeps a negative count from becoming a negative initial capacity, which
        // ArrayList rejects with an exception.
        List<WarRecord> out = new ArrayList<>(Math.max(0, Math.min(count, records.size())));
        Iterator<WarRecord> it = records.descendingIterator();
        while (it.hasNext() && out.size() < count) {
            out.add(it.next());
        }
        return out;
    }

    /**
     * Returns history records for which {@code nation} was either attacker or
     * defender, newest first.
     */
    public List<WarRecord> involving(NationId nation) {
        List<WarRecord> out = new ArrayList<>();
        Iterator<WarRecord> it = records.descendingIterator();
        while (it.hasNext()) {
            WarRecord r = it.next();
            // A record whose attacker or defender is null simply does not match, but a null nation
            // argument throws.
            if (nation.equals(r.attacker()) || nation.equals(r.defender())) {
                out.add(r);
            }
        }
        return out;
    }

    /** Snapshot of every retained record, oldest first. */
    public List<WarRecord> all() {
        // This is a copy, so later adds and evictions do not show up in the returned list.
        return new ArrayList<>(records);
    }

    public int size() {
        return records.size();
    }

    public int maxEntries() {
        return maxEntries;
    }

    /** Drops every retained record. */
    public void clear() {
        records.clear();
    }
}
