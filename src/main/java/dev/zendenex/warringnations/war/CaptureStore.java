package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * In-memory store of active chunk captures.
 */
public final class CaptureStore {

    private final Map<ClaimKey, CaptureProgress> ongoing = new HashMap<>();

    /** Starts a capture on {@code key} by {@code capturer}. */
    public void start(ClaimKey key, NationId capturer, int ticksRequired) {
        // Starting on a chunk already under capture replaces its capturer and resets its ticks to
        // 0.
        ongoing.put(key, new CaptureProgress(capturer, 0, ticksRequired));
    }

    /** Advances the capture on {@code key} by one tick; returns the new progress. */
    public CaptureProgress advance(ClaimKey key) {
        CaptureProgress p = ongoing.get(key);
        // Advancing a chunk with no capture throws rather than starting one, since the capturer
        // and requirement are unknown.
        if (p == null) throw new IllegalStateException("No capture for " + key);
        CaptureProgress next = p.advance();
        // Progress records are immutable, so the advanced copy must be put back.
        ongoing.put(key, next);
        return next;
    }

    /** Cancels the capture on {@code key}. */
    public void cancel(ClaimKey key) {
        ongoing.remove(key);
    }

    /** Returns current progress on {@code key}, or empty if not being captured. */
    public Optional<CaptureProgress> get(ClaimKey key) {
        return Optional.ofNullable(ongoing.get(key));
    }

    /** All chunks currently being captured. */
    public Set<ClaimKey> allOngoing() {
        // This is a live view. It reflects later starts and cancels, and iterating it while the
        // store changes can throw.
        return Collections.unmodifiableSet(ongoing.keySet());
    }

    /** Read-only view of the live progress, keyed by chunk. */
    public Map<ClaimKey, CaptureProgress> snapshot() {
        return Collections.unmodifiableMap(ongoing);
    }

    /** True if the chunk is being captured. */
    public boolean isOngoing(ClaimKey key) {
        return ongoing.containsKey(key);
    }

    /**
     * Drops every capture whose capturer nation no longer passes {@code exists}.
     * Returns the number of captures removed.
     */
    public int pruneOrphans(Predicate<NationId> exists) {
        // Keys are collected first and removed afterwards, because removing from the map while
        // iterating its entries throws ConcurrentModificationException.
        List<ClaimKey> orphans = new ArrayList<>();
        for (Map.Entry<ClaimKey, CaptureProgress> e : ongoing.entrySet()) {
            if (!exists.test(e.getValue().capturer())) {
                orphans.add(e.getKey());
            }
        }
        orphans.forEach(ongoing::remove);
        return orphans.size();
    }
}
