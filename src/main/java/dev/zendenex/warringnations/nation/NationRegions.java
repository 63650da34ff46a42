/*
 * Immutable, ordered list of a nation's regions, with lookups and copy-on-write updates. Every
 * change returns a new NationRegions and leaves this one untouched; withoutDelegateEverywhere
 * returns this when nothing changes. Changes to a single region go through replace, which finds
 * the region's index by id, applies the matching NationRegion method, and throws
 * IllegalArgumentException for an unknown id. Region names follow the role-name rules plus
 * case-insensitive uniqueness.
 */
package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.claim.ClaimKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.UnaryOperator;

public final class NationRegions {
    private final List<NationRegion> regions;

    private NationRegions(List<NationRegion> regions) {
        // List.copyOf makes an unmodifiable copy and rejects null elements.
        this.regions = List.copyOf(regions);
    }

    public static NationRegions empty() {
        return new NationRegions(List.of());
    }

    public static NationRegions of(List<NationRegion> regions) {
        Objects.requireNonNull(regions);
        return new NationRegions(regions);
    }

    public List<NationRegion> list() {
        return regions;
    }

    public int size() {
        return regions.size();
    }

    public Optional<NationRegion> byId(NationRegionId id) {
        if (id == null) return Optional.empty();
        for (NationRegion r : regions) {
            if (r.id().equals(id)) return Optional.of(r);
        }
        return Optional.empty();
    }

    /**
     * Matches case-insensitively on the trimmed input, so "  north " finds "North". Stored names
     * are trimmed when added or renamed.
     */
    public Optional<NationRegion> byName(String name) {
        if (name == null) return Optional.empty();
        String trimmed = name.trim();
        for (NationRegion r : regions) {
            if (r.name().equalsIgnoreCase(trimmed)) return Optional.of(r);
        }
        return Optional.empty();
    }

    /**
     * Returns a list because nothing stops two regions from holding the same chunk; results follow
     * region order.
     */
    public List<NationRegion> containing(ClaimKey key) {
        if (key == null) return List.of();
        List<NationRegion> out = new ArrayList<>();
        for (NationRegion r : regions) {
            if (r.contains(key)) out.add(r);
        }
        return List.copyOf(out);
    }

    /**
     * True only when a single region both contains the chunk and lists the player as a delegate.
     */
    public boolean isDelegateOn(UUID player, ClaimKey key) {
        if (player == null || key == null) return false;
        for (NationRegion r : regions) {
            if (r.contains(key) && r.isDelegate(player)) return true;
        }
        return false;
    }

    /**
     * A delegate of a region holding (0,0) qualifies for (1,0), even when (1,0) belongs to no
     * region.
     */
    public boolean isDelegateAdjacentTo(UUID player, ClaimKey key) {
        if (player == null || key == null) return false;
        for (NationRegion r : regions) {
            if (r.hasAdjacentClaim(key) && r.isDelegate(player)) return true;
        }
        return false;
    }

    /**
     * Appends the new region at the end with a random id and the trimmed name; invalid or
     * duplicate names throw.
     */
    public NationRegions withRegionAdded(String name) {
        String err = validateNewName(name, null);
        if (err != null) throw new IllegalArgumentException(err);
        List<NationRegion> next = new ArrayList<>(regions);
        next.add(NationRegion.of(NationRegionId.random(), name.trim()));
        return new NationRegions(next);
    }

    public NationRegions withRegionRemoved(NationRegionId id) {
        // Checks first so an unknown id throws instead of quietly returning an unchanged copy.
        if (byId(id).isEmpty()) throw new IllegalArgumentException("No such region");
        List<NationRegion> next = new ArrayList<>(regions);
        next.removeIf(r -> r.id().equals(id));
        return new NationRegions(next);
    }

    public NationRegions withRegionRenamed(NationRegionId id, String newName) {
        String err = validateNewName(newName, id);
        if (err != null) throw new IllegalArgumentException(err);
        // Passes its own id as the exclusion, so renaming a region to its current name in another
        // case is allowed.
        return replace(id, r -> r.withName(newName.trim()));
    }

    public NationRegions withClaimAdded(NationRegionId id, ClaimKey key) {
        return replace(id, r -> r.withClaimAdded(key));
    }

    public NationRegions withClaimRemoved(NationRegionId id, ClaimKey key) {
        return replace(id, r -> r.withClaimRemoved(key));
    }

    public NationRegions withDelegateAdded(NationRegionId id, UUID player) {
        return replace(id, r -> r.withDelegateAdded(player));
    }

    public NationRegions withDelegateRemoved(NationRegionId id, UUID player) {
        return replace(id, r -> r.withDelegateRemoved(player));
    }

    public NationRegions withoutDelegateEverywhere(UUID player) {
        List<NationRegion> next = new ArrayList<>();
        boolean changed = false;
        for (NationRegion r : regions) {
            NationRegion updated = r.withDelegateRemoved(player);
            next.add(updated);
            // Identity comparison works because NationRegion returns itself when the player was
            // not a delegate.
            if (updated != r) changed = true;
        }
        return changed ? new NationRegions(next) : this;
    }

    private NationRegions replace(NationRegionId id, UnaryOperator<NationRegion> mapper) {
        int idx = indexOf(id).orElseThrow(() -> new IllegalArgumentException("No such region"));
        List<NationRegion> next = new ArrayList<>(regions);
        // Keeps the updated region at its original position in the list.
        next.set(idx, mapper.apply(next.get(idx)));
        return new NationRegions(next);
    }

    private OptionalInt indexOf(NationRegionId id) {
        for (int i = 0; i < regions.size(); i++) {
            if (regions.get(i).id().equals(id)) return OptionalInt.of(i);
        }
        return OptionalInt.empty();
    }

    /**
     * For new regions excluding is null; r.id().equals(null) is false, so every existing region is
     * compared.
     */
    private String validateNewName(String name, NationRegionId excluding) {
        String err = NationRoleNames.validate(name);
        if (err != null) return err;
        String trimmed = name.trim();
        for (NationRegion r : regions) {
            if (!r.id().equals(excluding) && r.name().equalsIgnoreCase(trimmed)) {
                return "A region named '" + trimmed + "' already exists.";
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on order: the same regions in a different order are not equal.
        return o instanceof NationRegions that && regions.equals(that.regions);
    }

    @Override
    public int hashCode() {
        return regions.hashCode();
    }
}
