/*
 * Immutable named group of chunk claims with its own set of delegate players. The compact
 * constructor requires an id and a name and freezes both sets. Each with-method returns the same
 * instance when nothing would change and a new record otherwise. NationRegions relies on that
 * identity check to detect changes.
 */
package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.claim.ClaimKey;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public record NationRegion(
        NationRegionId id,
        String name,
        Set<ClaimKey> claims,
        Set<UUID> delegates
) {
    public NationRegion {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(name, "name");
        // Null sets become empty, and Set.copyOf makes unmodifiable copies that reject null
        // elements. Iteration order of claims and delegates is therefore unspecified, even when a
        // LinkedHashSet is passed in.
        Set<ClaimKey> c = claims == null ? Set.of() : Set.copyOf(claims);
        Set<UUID> d = delegates == null ? Set.of() : Set.copyOf(delegates);
        claims = c;
        delegates = d;
    }

    public static NationRegion of(NationRegionId id, String name) {
        return new NationRegion(id, name, Set.of(), Set.of());
    }

    public boolean contains(ClaimKey key) {
        return key != null && claims.contains(key);
    }

    /**
     * Checks only the four edge neighbours in the same dimension; diagonals and the key itself
     * don't count. For (5,7) it tests (6,7), (4,7), (5,8) and (5,6).
     */
    public boolean hasAdjacentClaim(ClaimKey key) {
        if (key == null) return false;
        return claims.contains(new ClaimKey(key.dimension(), key.chunkX() + 1, key.chunkZ()))
                || claims.contains(new ClaimKey(key.dimension(), key.chunkX() - 1, key.chunkZ()))
                || claims.contains(new ClaimKey(key.dimension(), key.chunkX(), key.chunkZ() + 1))
                || claims.contains(new ClaimKey(key.dimension(), key.chunkX(), key.chunkZ() - 1));
    }

    public boolean isDelegate(UUID player) {
        return player != null && delegates.contains(player);
    }

    public NationRegion withName(String newName) {
        // The comparison is case-sensitive, so a rename that only changes letter case still
        // produces a new record.
        return newName.equals(name) ? this : new NationRegion(id, newName, claims, delegates);
    }

    public NationRegion withClaimAdded(ClaimKey key) {
        if (claims.contains(key)) return this;
        Set<ClaimKey> next = new LinkedHashSet<>(claims);
        next.add(key);
        return new NationRegion(id, name, next, delegates);
    }

    public NationRegion withClaimRemoved(ClaimKey key) {
        if (!claims.contains(key)) return this;
        Set<ClaimKey> next = new LinkedHashSet<>(claims);
        next.remove(key);
        return new NationRegion(id, name, next, delegates);
    }

    public NationRegion withDelegateAdded(UUID player) {
        if (delegates.contains(player)) return this;
        Set<UUID> next = new LinkedHashSet<>(delegates);
        next.add(player);
        return new NationRegion(id, name, claims, next);
    }

    public NationRegion withDelegateRemoved(UUID player) {
        if (!delegates.contains(player)) return this;
        Set<UUID> next = new LinkedHashSet<>(delegates);
        next.remove(player);
        return new NationRegion(id, name, claims, next);
    }
}
