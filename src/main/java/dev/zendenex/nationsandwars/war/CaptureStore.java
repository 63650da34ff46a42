/*
 * Tracks in-progress chunk captures in a HashMap keyed by chunk, holding one immutable
 * CaptureProgress per chunk. start creates or replaces an entry, advance swaps in the next tick's
 * value, and cancel or pruneOrphans removes entries. The other methods expose read-only views.
 */
package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public final class CaptureStore {

    private final Map<ClaimKey, CaptureProgress> ongoing = new HashMap<>();

    public void start(ClaimKey chunk, NationId capturer, int ticksRequired) {
        // Starting on a chunk that already has a capture replaces it, resetting ticks to zero and
        // possibly switching the capturer.
        ongoing.put(chunk, new CaptureProgress(capturer, 0, ticksRequired));
    }

    public CaptureProgress advance(ClaimKey chunk) {
        CaptureProgress cur = ongoing.get(chunk);
        // advance requires an earlier start; an unknown chunk throws instead of creating new
        // progress.
        if (cur == null) throw new IllegalStateException("No capture for " + chunk);
        CaptureProgress next = cur.advance();
        ongoing.put(chunk, next);
        return next;
    }

    public void cancel(ClaimKey chunk) {
        ongoing.remove(chunk);
    }

    public Optional<CaptureProgress> get(ClaimKey chunk) {
        return Optional.ofNullable(ongoing.get(chunk));
    }

    public Set<ClaimKey> allOngoing() {
        // This view and the one from snapshot are live and read-only. They reflect later changes,
        // and iterating them while the store is modified can throw
        // ConcurrentModificationException.
        return Collections.unmodifiableSet(ongoing.keySet());
    }

    public Map<ClaimKey, CaptureProgress> snapshot() {
        return Collections.unmodifiableMap(ongoing);
    }

    public boolean isOngoing(ClaimKey chunk) {
        return ongoing.containsKey(chunk);
    }

    public int pruneOrphans(Predicate<NationId> nationExists) {
        // Keys are collected first and removed after the loop, because removing from the map while
        // iterating its entry set would throw. The count of removed captures is returned.
        List<ClaimKey> orphaned = new ArrayList<>();
        for (Map.Entry<ClaimKey, CaptureProgress> e : ongoing.entrySet()) {
            if (!nationExists.test(e.getValue().capturer())) {
                orphaned.add(e.getKey());
            }
        }
        orphaned.forEach(ongoing::remove);
        return orphaned.size();
    }
}
