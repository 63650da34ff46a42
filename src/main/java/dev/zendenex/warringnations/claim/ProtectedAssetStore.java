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
 * In-memory store of each nation's asset-protected chunks, answering
 * "is this chunk asset-protected?" synchronously.
 *
 * <p>This store enforces the "only owned chunks" and "per-nation count" rules;
 * the concrete limit is supplied by the caller.
 */
public final class ProtectedAssetStore {

    /** nation → chunks it asset-protects */
    private final Map<NationId, Set<ClaimKey>> protectedByNation = new HashMap<>();

    /**
     * Marks an owned chunk as asset-protected.
     *
     * @throws IllegalStateException if the caller doesn't own the chunk, the
     *                               nation is at its {@code limit}, or
     *                               {@code limit <= 0}.
     *                               Re-protecting an already-protected chunk is a no-op.
     */
    public List<DomainEvent> protect(ClaimKey key, NationId nation,
                                     ClaimStore claims, int limit) {
        // The caller must own the chunk in ClaimStore right now. An unclaimed chunk compares
        // against null and is rejected.
        if (!nation.equals(claims.owner(key).orElse(null))) {
            throw new IllegalStateException(
                    "You can only protect a chunk your nation currently owns");
        }
        Set<ClaimKey> protectedSet = protectedByNation.computeIfAbsent(nation, n -> new HashSet<>());
        // The duplicate test runs before the cap, so protecting an already-protected chunk at the
        // limit returns no event rather than throwing.
        if (protectedSet.contains(key)) return List.of(); // already protected
        // A limit of 0 or below can never be satisfied and always throws.
        if (protectedSet.size() >= limit) {
            throw new IllegalStateException("Already protecting the maximum of " + limit + " chunk(s)");
        }

        protectedSet.add(key);
        return List.of(new ClaimEvents.AssetProtected(key, nation));
    }

    /** Removes asset protection. Unprotecting an unprotected chunk is a no-op. */
    public List<DomainEvent> unprotect(ClaimKey key, NationId nation) {
        Set<ClaimKey> protectedSet = protectedByNation.get(nation);
        if (protectedSet == null || !protectedSet.remove(key)) return List.of();
        // A nation's emptied set is dropped, so its count and view fall back to 0 and empty.
        if (protectedSet.isEmpty()) protectedByNation.remove(nation);
        return List.of(new ClaimEvents.AssetUnprotected(key, nation));
    }

    /** True when {@code key} is asset-protected by anyone. */
    public boolean isProtected(ClaimKey key) {
        // Every nation's set is scanned, so the cost grows with the total number of protected
        // chunks.
        return protectedByNation.values().stream().anyMatch(s -> s.contains(key));
    }

    /** Unmodifiable view of the nation's protected chunks (empty if none). */
    public Set<ClaimKey> protectedFor(NationId nation) {
        return Collections.unmodifiableSet(protectedByNation.getOrDefault(nation, Set.of()));
    }

    /** How many chunks the nation currently asset-protects. */
    public int countFor(NationId nation) {
        Set<ClaimKey> s = protectedByNation.get(nation);
        return s == null ? 0 : s.size();
    }

    /**
     * Drops protection on a chunk whose ownership just changed, so a lost /
     * captured / unclaimed chunk is no longer shielded.
     *
     * @return the {@code Unprotected} event, or empty if the chunk was not
     *         protected for that nation.
     */
    public List<DomainEvent> onOwnershipChanged(ClaimKey key, NationId previousOwner) {
        // This expects the owner before the change. The new owner has no protection on this chunk,
        // so passing it returns nothing.
        return unprotect(key, previousOwner);
    }

    // --- persistence ---

    /** Snapshot ({@code chunk → nation}) of all protected chunks. */
    public Map<ClaimKey, NationId> snapshot() {
        Map<ClaimKey, NationId> all = new HashMap<>();
        // A new map is built on every call, so it does not follow later changes.
        protectedByNation.forEach((nation, keys) -> keys.forEach(key -> all.put(key, nation)));
        return all;
    }

    /** Restores one persisted protection. */
    public void restore(ClaimKey key, NationId nation) {
        // Restoring bypasses the ownership and limit checks and emits no event.
        protectedByNation.computeIfAbsent(nation, n -> new HashSet<>()).add(key);
    }

    /** Empties the store. */
    public void clear() {
        protectedByNation.clear();
    }
}
