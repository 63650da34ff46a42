package dev.zendenex.warringnations.claim;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory store of each nation's force-loaded chunks.
 *
 * <p>This store enforces the "only owned chunks" and "per-nation count" rules;
 * the concrete limit is supplied by the caller.
 * Mirrors {@link ProtectedAssetStore} (same-owner gate, store-enforced limit).
 */
public final class ForceLoadStore {

    /** nation → chunks it force-loads */
    private final Map<NationId, Set<ClaimKey>> forcedByNation = new HashMap<>();

    /**
     * Marks an owned chunk as force-loaded.
     *
     * @throws IllegalStateException if the caller doesn't own the chunk, the
     *                               nation is at its {@code limit}, or
     *                               {@code limit <= 0}.
     *                               Re-enabling an already-forced chunk is a no-op.
     */
    public List<DomainEvent> forceLoad(ClaimKey key, NationId nation,
                                       ClaimStore claims, int limit) {
        // Ownership is read from ClaimStore at call time. An unclaimed chunk yields null and fails
        // this test.
        if (!nation.equals(claims.owner(key).orElse(null))) {
            throw new IllegalStateException(
                    "You can only force-load a chunk your nation currently owns");
        }
        Set<ClaimKey> forced = forcedByNation.computeIfAbsent(nation, n -> new HashSet<>());
        // The already-forced test precedes the limit test, so re-forcing a chunk at the cap is a
        // no-op, not an error.
        if (forced.contains(key)) return List.of(); // already force-loading
        // Any limit of 0 or less always throws here, since size is never negative.
        if (forced.size() >= limit) {
            throw new IllegalStateException("Already force-loading the maximum of " + limit + " chunk(s)");
        }

        forced.add(key);
        return List.of(new ClaimEvents.ChunkForceLoaded(key, nation));
    }

    /** Stops force-loading a chunk. Disabling a non-forced chunk is a no-op. */
    public List<DomainEvent> unforceLoad(ClaimKey key, NationId nation) {
        Set<ClaimKey> forced = forcedByNation.get(nation);
        if (forced == null || !forced.remove(key)) return List.of();
        // Emptied sets are removed so countFor and forcedFor fall back to their defaults.
        if (forced.isEmpty()) forcedByNation.remove(nation);
        return List.of(new ClaimEvents.ChunkForceLoadCleared(key, nation));
    }

    /** True when {@code key} is force-loaded by anyone. */
    public boolean isForced(ClaimKey key) {
        // This scans every nation's set, so the cost grows with the total number of forced chunks.
        return forcedByNation.values().stream().anyMatch(s -> s.contains(key));
    }

    /** Unmodifiable view of the nation's force-loaded chunks (empty if none). */
    public Set<ClaimKey> forcedFor(NationId nation) {
        return Collections.unmodifiableSet(forcedByNation.getOrDefault(nation, Set.of()));
    }

    /** How many chunks the nation currently force-loads. */
    public int countFor(NationId nation) {
        Set<ClaimKey> forced = forcedByNation.get(nation);
        return forced == null ? 0 : forced.size();
    }

    /**
     * Drops force-load on a chunk whose ownership just changed, so a lost /
     * captured / unclaimed chunk is no longer kept loaded.
     *
     * @return the {@code Cleared} event, or empty if the chunk was not forced
     *         for that nation.
     */
    public List<DomainEvent> onOwnershipChanged(ClaimKey key, NationId previousOwner) {
        // Pass the owner from before the change. Passing the new owner finds nothing and returns
        // no event.
        return unforceLoad(key, previousOwner);
    }

    /** Snapshot ({@code chunk → nation}) of all force-loaded chunks. */
    public Map<ClaimKey, NationId> snapshot() {
        Map<ClaimKey, NationId> all = new HashMap<>();
        // This builds a fresh map, so later store changes do not affect it.
        forcedByNation.forEach((nation, keys) -> keys.forEach(key -> all.put(key, nation)));
        return all;
    }

    /** Restores one persisted force-load. */
    public void restore(ClaimKey key, NationId nation) {
        // Restoring skips the ownership and limit checks and emits no event.
        forcedByNation.computeIfAbsent(nation, n -> new HashSet<>()).add(key);
    }

    /** Empties the store. */
    public void clear() {
        forcedByNation.clear();
    }
}
