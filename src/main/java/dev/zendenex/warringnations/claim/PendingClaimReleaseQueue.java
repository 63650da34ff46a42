package dev.zendenex.warringnations.claim;

import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * FIFO queue of chunks each nation must still release, processed in bounded batches.
 */
public final class PendingClaimReleaseQueue {
    @FunctionalInterface
    public interface OnDrained {
        void run(NationId nation);
    }

    private static final class Entry {
        final Deque<ClaimKey> keys;
        final OnDrained onDrained;

        Entry(Deque<ClaimKey> keys, OnDrained onDrained) {
            this.keys = keys;
            this.onDrained = onDrained;
        }
    }

    /**
     * Insertion order is kept so nations drain first-in, first-out.
     */
    private final Map<NationId, Entry> pending = new LinkedHashMap<>();

    /** Queues a nation for gradual ownership release. Empty sets complete immediately. */
    public void enqueue(NationId nation, Set<ClaimKey> keys, OnDrained onDrained) {
        // An empty set runs the hook synchronously. The duplicate-queue check below is not
        // reached, even for a nation already queued.
        if (keys.isEmpty()) {
            if (onDrained != null) onDrained.run(nation);
            return;
        }
        if (pending.containsKey(nation)) {
            throw new IllegalStateException(nation + " already has a claim release queued");
        }
        // The keys are copied into a deque, so later changes to the caller's set do not affect the
        // queue. Release order follows the set's iteration order.
        pending.put(nation, new Entry(new ArrayDeque<>(keys), onDrained));
    }

    public boolean isQueued(NationId nation) {
        return pending.containsKey(nation);
    }

    public boolean isEmpty() {
        return pending.isEmpty();
    }

    /**
     * Processes up to {@code maxOperations} queued releases in FIFO nation order and
     * per-nation chunk order, running each nation's completion hook once its queue empties.
     */
    public void drain(int maxOperations, BiConsumer<NationId, ClaimKey> onReleased) {
        int remaining = maxOperations;
        Iterator<Map.Entry<NationId, Entry>> iterator = pending.entrySet().iterator();
        // The budget counts chunks, not nations. With 5 operations and nations holding 3 and 4
        // chunks, the first drains fully and the second releases 2, staying at the head for the
        // next call. A budget of 0 or less does nothing.
        while (iterator.hasNext() && remaining > 0) {
            Map.Entry<NationId, Entry> nationEntry = iterator.next();
            NationId nation = nationEntry.getKey();
            Deque<ClaimKey> keys = nationEntry.getValue().keys;
            while (!keys.isEmpty() && remaining > 0) {
                // The chunk is polled before the callback runs. If onReleased throws, that chunk
                // is already gone from the queue.
                onReleased.accept(nation, keys.poll());
                remaining--;
            }
            if (keys.isEmpty()) {
                // The entry is removed before the hook runs, so the hook sees isQueued as false. A
                // hook that enqueues a non-empty set changes the map under this iterator, which
                // then throws ConcurrentModificationException on its next step.
                iterator.remove();
                if (nationEntry.getValue().onDrained != null) {
                    nationEntry.getValue().onDrained.run(nation);
                }
            }
        }
    }
}
