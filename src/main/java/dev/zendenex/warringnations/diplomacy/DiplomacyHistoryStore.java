package dev.zendenex.warringnations.diplomacy;

import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * A bounded log of recent {@link DiplomacyRecord}s.
 *
 * <p>Capped at {@link #DEFAULT_MAX_ENTRIES} by default: it grows with the number of events, so
 * left unbounded it would have no natural ceiling. The oldest record is dropped as soon as the
 * cap is exceeded.
 */
public final class DiplomacyHistoryStore {
    public static final int DEFAULT_MAX_ENTRIES = 100;

    private final int maxEntries;
    private final Deque<DiplomacyRecord> records = new ArrayDeque<>();

    public DiplomacyHistoryStore() {
        this(DEFAULT_MAX_ENTRIES);
    }

    /** Creates a store holding at most {@code maxEntries} records (at least one). */
    public DiplomacyHistoryStore(int maxEntries) {
        // Zero or negative caps become 1, so the store can always hold the latest record.
        this.maxEntries = Math.max(1, maxEntries);
    }

    public void add(DiplomacyRecord record) {
        // Null records are ignored rather than stored.
        if (record == null) return;
        records.addLast(record);
        // At most one record is dropped per add. For example, with cap 100 the 101st add drops the
        // oldest.
        while (records.size() > maxEntries) {
            records.removeFirst();
        }
    }

    public void restore(DiplomacyRecord record) {
        if (record == null) return;
        // When records are restored oldest-first, only the newest stay. For example, 150 restored
        // with cap 100 keeps the last 100.
        records.addLast(record);
        // Restoring can't push the store past its cap either.
        while (records.size() > maxEntries) {
            records.removeFirst();
        }
    }

    /** Most-recent-first, capped at {@code count}. */
    public List<DiplomacyRecord> recent(int count) {
        // count must not be negative, or Math.min goes negative and the ArrayList constructor
        // throws. A count above size simply returns everything.
        List<DiplomacyRecord> result = new ArrayList<>(Math.min(count, records.size()));
        Iterator<DiplomacyRecord> it = records.descendingIterator();
        while (it.hasNext() && result.size() < count) {
            result.add(it.next());
        }
        return result;
    }

    /** Every stored record that involves {@code nation} on either side, most-recent-first. */
    public List<DiplomacyRecord> involving(NationId nation) {
        List<DiplomacyRecord> result = new ArrayList<>();
        Iterator<DiplomacyRecord> it = records.descendingIterator();
        while (it.hasNext()) {
            DiplomacyRecord record = it.next();
            // nation must be non-null, since equals is called on it.
            if (nation.equals(record.from()) || nation.equals(record.to())) {
                result.add(record);
            }
        }
        return result;
    }

    /** Snapshot of every stored record, oldest-first - iteration order of the backing deque. */
    public List<DiplomacyRecord> all() {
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
