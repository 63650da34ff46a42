package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Bounded queue of completed-war records. Holds up
 * to {@link #maxEntries} entries; the oldest is dropped when full. The store
 * is pure Java without Mojang imports.
 */
public final class WarHistoryStore {
    public static final int DEFAULT_MAX_ENTRIES = 100;

    private final int maxEntries;
    private final Deque<WarRecord> records = new ArrayDeque<>();

    public WarHistoryStore() {
        this(DEFAULT_MAX_ENTRIES);
    }

    public WarHistoryStore(int maxEntries) {
        // A cap below 1 is raised to 1.
        this.maxEntries = Math.max(1, maxEntries);
    }

    public void add(WarRecord record) {
        // A null record is ignored rather than rejected.
        if (record == null) {
            return;
        }
        records.addLast(record);
        // The oldest record is at the head. With the default cap of 100, the 101st add drops the
        // earliest.
        while (records.size() > maxEntries) {
            records.removeFirst();
        }
    }

    /**
     * Appends a restored record. Behaves like {@link #add(WarRecord)}.
     */
    public void restore(WarRecord record) {
        // Uses the same trimming as add. Restoring more than maxEntries records keeps only the
        // last ones passed in, so restore them oldest first.
        if (record == null) {
            return;
        }
        records.addLast(record);
        while (records.size() > maxEntries) {
            records.removeFirst();
        }
    }

    /**
     * Returns up to {@code max} most-recent records, newest first.
     */
    public List<WarRecord> recent(int max) {
        List<WarRecord> out = new ArrayList<>(Math.min(max, records.size()));
        // This walks from tail to head, so the result is newest first.
        Iterator<WarRecord> it = records.descendingIterator();
        while (it.hasNext() && out.size() < max) {
            out.add(it.next());
        }
        return out;
    }

    /**
     * Every record involving the given nation (as either attacker or
     * defender), newest first.
     */
    public List<WarRecord> involving(NationId nationId) {
        List<WarRecord> out = new ArrayList<>();
        Iterator<WarRecord> it = records.descendingIterator();
        while (it.hasNext()) {
            WarRecord record = it.next();
            // nationId is the receiver of equals, so it must not be null.
            if (nationId.equals(record.attacker()) || nationId.equals(record.defender())) {
                out.add(record);
            }
        }
        return out;
    }

    public List<WarRecord> all() {
        // Returns a copy in oldest-first order, so changes to it do not reach the store.
        return new ArrayList<>(records);
    }

    public int size() {
        return records.size();
    }

    public int maxEntries() {
        return maxEntries;
    }

    public void clear() {
        records.clear();
    }
}
