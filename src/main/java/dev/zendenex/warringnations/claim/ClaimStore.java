package dev.zendenex.warringnations.claim;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * In-memory store of chunk ownership.
 *
 * <p>A chunk is owned by at most one nation at a time. The store maintains two
 * indexes — chunk→nation and nation→chunks — so both lookup directions and
 * per-nation claim counts are cheap. Mutations return the resulting domain events.
 */
public class ClaimStore {

    /** ChunkKey → owning nation */
    private final Map<ClaimKey, NationId> claims = new HashMap<>();

    /** nation → owned chunks (reverse index) */
    private final Map<NationId, Set<ClaimKey>> byNation = new HashMap<>();

    /** Chunks no war may move while a peace term keeps them demilitarized; none until set. */
    private Predicate<ClaimKey> demilitarized = key -> false;

    /**
     * Replaces the whole predicate. None of this store's mutators consult it, so callers must
     * check isDemilitarized themselves before claiming or capturing.
     */
    public void setDemilitarized(Predicate<ClaimKey> demilitarized) {
        this.demilitarized = demilitarized;
    }

    public boolean isDemilitarized(ClaimKey key) {
        return demilitarized.test(key);
    }

    /** Claims a chunk with {@code ADMIN} origin and no claim id. */
    public final List<DomainEvent> claim(ClaimKey key, NationId nation) {
        // The resulting Claimed event carries a null claim id.
        return claim(key, nation, ClaimOrigin.ADMIN, null);
    }

    /**
     * Assigns ownership of an unclaimed chunk to a nation.
     *
     * @throws IllegalStateException if the chunk is already owned by another nation.
     *                               Re-claiming by the same nation is a no-op.
     */
    public List<DomainEvent> claim(ClaimKey key, NationId nation, ClaimOrigin origin, UUID claimId) {
        NationId existing = claims.get(key);
        // The same-owner test comes before the taken test, so re-claiming returns no event instead
        // of throwing. nation must be non-null because equals is called on it.
        if (nation.equals(existing)) return List.of(); // idempotent
        if (existing != null) {
            throw new IllegalStateException("Chunk is already claimed by " + existing);
        }
        claims.put(key, nation);
        // Every write to claims is paired with the reverse index so both lookup directions stay in
        // agreement.
        byNation.computeIfAbsent(nation, n -> new HashSet<>()).add(key);
        return List.of(new ClaimEvents.Claimed(key, nation, origin, claimId));
    }

    /**
     * Releases a chunk owned by {@code nation}.
     *
     * @throws IllegalStateException if the chunk is owned by a *different* nation.
     *                               Releasing an unclaimed chunk is a no-op.
     */
    public List<DomainEvent> unclaim(ClaimKey key, NationId nation) {
        NationId existing = claims.get(key);
        // An unclaimed chunk returns before the ownership check, so any nation can release it
        // without error.
        if (existing == null) return List.of();
        if (!existing.equals(nation)) {
            throw new IllegalStateException("Nation does not own this chunk");
        }
        claims.remove(key);
        Set<ClaimKey> set = byNation.get(nation);
        // The nation's set is kept even when it becomes empty; claimCountFor then reports 0 and
        // claimsFor an empty view.
        if (set != null) set.remove(key);
        return List.of(new ClaimEvents.Unclaimed(key, nation));
    }

    /**
     * Takes over a chunk, reassigning it from any current owner to {@code nation}.
     * Used on war capture. Capturing a chunk the nation already owns is a no-op.
     * Capturing an unclaimed chunk claims it.
     */
    public List<DomainEvent> capture(ClaimKey key, NationId nation) {
        NationId existing = claims.get(key);
        // Capturing an unowned chunk emits Claimed with WAR origin, not Captured, because there is
        // no previous owner to report.
        if (existing == null) {
            // Unclaimed chunk: just claim it
            claims.put(key, nation);
            byNation.computeIfAbsent(nation, n -> new HashSet<>()).add(key);
            return List.of(new ClaimEvents.Claimed(key, nation, ClaimOrigin.WAR, null));
        }
        if (existing.equals(nation)) return List.of(); // Already owns it
        // Reassign to new owner
        claims.put(key, nation);
        // The chunk is moved between reverse sets, and the Captured event names the previous
        // owner. onOwnershipChanged in the force-load and protection stores needs that owner.
        Set<ClaimKey> oldSet = byNation.get(existing);
        if (oldSet != null) oldSet.remove(key);
        byNation.computeIfAbsent(nation, n -> new HashSet<>()).add(key);
        return List.of(new ClaimEvents.Captured(key, existing, nation));
    }

    /**
     * Bulk removal: releases every chunk a nation owns.
     * Emits one {@code Unclaimed} event per chunk.
     */
    public List<DomainEvent> unclaimAll(NationId nation) {
        // The reverse set is detached first, and the loop below mutates only claims, so iterating
        // it is unaffected.
        Set<ClaimKey> set = byNation.remove(nation);
        if (set == null) return List.of();
        List<DomainEvent> events = new ArrayList<>(set.size());
        for (ClaimKey key : set) {
            claims.remove(key);
            events.add(new ClaimEvents.Unclaimed(key, nation));
        }
        return events;
    }

    /**
     * Removes claims whose owning nation is no longer live.
     *
     * @return the number of orphaned chunks removed.
     */
    public int pruneOrphans(Predicate<NationId> isLive) {
        // Orphans are collected before removal because removing from claims while iterating its
        // entrySet throws ConcurrentModificationException.
        List<ClaimKey> orphans = new ArrayList<>();
        for (Map.Entry<ClaimKey, NationId> e : claims.entrySet()) {
            if (!isLive.test(e.getValue())) {
                orphans.add(e.getKey());
            }
        }
        for (ClaimKey key : orphans) {
            NationId owner = claims.remove(key);
            Set<ClaimKey> set = byNation.get(owner);
            if (set != null) {
                set.remove(key);
                // Emptied reverse sets are dropped here, unlike in unclaim and capture.
                if (set.isEmpty()) byNation.remove(owner);
            }
        }
        // Unlike the other mutators, pruning emits no domain events, only a count.
        return orphans.size();
    }

    public Optional<NationId> owner(ClaimKey key) {
        return Optional.ofNullable(claims.get(key));
    }

    public boolean isClaimed(ClaimKey key) {
        return claims.containsKey(key);
    }

    /** Returns an unmodifiable view of the nation's owned chunks (empty if none). */
    public Set<ClaimKey> claimsFor(NationId nation) {
        // The result is a view of the live set, so later changes show through. A nation with no
        // set at call time gets an empty view that never changes.
        return Collections.unmodifiableSet(byNation.getOrDefault(nation, Set.of()));
    }

    public int totalClaims() {
        return claims.size();
    }

    public int claimCountFor(NationId nation) {
        Set<ClaimKey> set = byNation.get(nation);
        return set == null ? 0 : set.size();
    }

    /** True when {@code nation} owns at least one chunk orthogonally adjacent to {@code key}. */
    public boolean hasAdjacentClaim(ClaimKey key, NationId nation) {
        // Only the four orthogonal neighbours in the same dimension count; diagonals do not. For
        // chunk (3, -2) the candidates are (4, -2), (2, -2), (3, -1) and (3, -3).
        return nation.equals(claims.get(new ClaimKey(key.dimension(), key.chunkX() + 1, key.chunkZ())))
                || nation.equals(claims.get(new ClaimKey(key.dimension(), key.chunkX() - 1, key.chunkZ())))
                || nation.equals(claims.get(new ClaimKey(key.dimension(), key.chunkX(), key.chunkZ() + 1)))
                || nation.equals(claims.get(new ClaimKey(key.dimension(), key.chunkX(), key.chunkZ() - 1)));
    }

    /** True when the nation already has at least one claim in the target dimension. */
    public boolean hasClaimInDimension(NationId nation, String dimension) {
        Set<ClaimKey> set = byNation.get(nation);
        if (set == null) return false;
        // A linear scan over the nation's chunks, so the cost grows with its claim count.
        for (ClaimKey key : set) {
            if (key.dimension().equals(dimension)) return true;
        }
        return false;
    }

    /**
     * Enforces contiguity when {@code unlimitedMap} is set: a nation's first claim in a
     * dimension is always allowed, later ones must touch an existing claim.
     */
    public boolean satisfiesContiguity(ClaimKey key, NationId nation, boolean unlimitedMap) {
        // With the flag false, every placement passes.
        if (!unlimitedMap) return true;
        // A nation's first claim in each dimension may be placed anywhere, so separate territories
        // can start in different dimensions.
        if (!hasClaimInDimension(nation, key.dimension())) return true;
        return hasAdjacentClaim(key, nation);
    }

    /** Read-only view of all claims. */
    public Map<ClaimKey, NationId> snapshot() {
        // The map is a live view, not a copy. Mutating the store while a caller iterates it throws
        // ConcurrentModificationException.
        return Collections.unmodifiableMap(claims);
    }

    /** Empties both indexes. */
    public void clear() {
        claims.clear();
        byNation.clear();
    }
}
