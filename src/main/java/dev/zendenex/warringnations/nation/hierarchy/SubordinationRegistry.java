/*
 * Stores each subordinate's single relationship in byChild and mirrors it as a parent-to-children
 * index in childrenByParent, and every method that changes state writes both maps. establish,
 * release and onNationDisbanded return Released and Established events for the caller to publish,
 * while restore and clear change state without events. ancestorsOf follows parent links upward and
 * allSubordinatesOf walks breadth-first downward, each skipping nodes it has already visited.
 */
package dev.zendenex.warringnations.nation.hierarchy;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Presence-only "who is whose subordinate of what kind" data. Each nation has
 * at most one parent.
 */
public final class SubordinationRegistry {
    public record Relationship(NationId subordinate, NationId parent, String kind) {}

    /**
     * Keyed by subordinate; holding one value per key is what limits a nation to a single parent.
     */
    private final Map<NationId, Relationship> byChild = new LinkedHashMap<>();
    /**
     * Reverse index of byChild; doRelease removes a parent's entry once its last child leaves.
     */
    private final Map<NationId, Set<NationId>> childrenByParent = new LinkedHashMap<>();

    /** Establish (or replace) the relationship. An existing relationship of the
     * subordinate is released first, so a replacement returns Released(old) +
     * Established(new). Self-parenting or a cycle is rejected, as are null
     * arguments. */
    public List<DomainEvent> establish(NationId subordinate, NationId parent, String kind) {
        Objects.requireNonNull(subordinate, "subordinate");
        Objects.requireNonNull(parent, "parent");
        Objects.requireNonNull(kind, "kind");
        if (subordinate.equals(parent)) {
            throw new IllegalArgumentException("A nation cannot be its own parent");
        }
        // Cycle check: if the subordinate already sits above the proposed parent, linking them
        // would close a loop; with B under A, establish(A, B, kind) finds A among B's ancestors
        // and throws.
        for (NationId atParent : ancestorsOf(parent)) {
            if (atParent.equals(subordinate)) {
                throw new IllegalStateException("Establishing this relationship would create a cycle: "
                        + parent + " is already a descendant of " + subordinate);
            }
        }
        List<DomainEvent> events = new ArrayList<>();
        Relationship existing = byChild.get(subordinate);
        // Releasing the old link first takes the subordinate out of its former parent's child set,
        // so the reverse index stays in step when the parent changes.
        if (existing != null) {
            events.addAll(doRelease(subordinate, existing));
        }
        byChild.put(subordinate, new Relationship(subordinate, parent, kind));
        childrenByParent.computeIfAbsent(parent, key -> new LinkedHashSet<>()).add(subordinate);
        events.add(new SubordinationEvents.Established(subordinate, parent, kind));
        return events;
    }

    public List<DomainEvent> release(NationId subordinate) {
        Relationship existing = byChild.get(subordinate);
        if (existing == null) {
            return List.of();
        }
        return doRelease(subordinate, existing);
    }

    private List<DomainEvent> doRelease(NationId subordinate, Relationship existing) {
        byChild.remove(subordinate);
        Set<NationId> siblings = childrenByParent.get(existing.parent());
        if (siblings != null) {
            siblings.remove(subordinate);
            if (siblings.isEmpty()) {
                childrenByParent.remove(existing.parent());
            }
        }
        return List.of(new SubordinationEvents.Released(subordinate, existing.parent(), existing.kind()));
    }

    public Optional<NationId> parentOf(NationId subordinate) {
        Relationship existing = byChild.get(subordinate);
        return existing == null ? Optional.empty() : Optional.of(existing.parent());
    }

    public Optional<String> kindOf(NationId subordinate) {
        Relationship existing = byChild.get(subordinate);
        return existing == null ? Optional.empty() : Optional.of(existing.kind());
    }

    public Set<NationId> directSubordinatesOf(NationId parent) {
        Set<NationId> children = childrenByParent.get(parent);
        // Set.copyOf returns an immutable copy that callers can hold while the registry changes,
        // though its iteration order is not the insertion order.
        return children == null ? Set.of() : Set.copyOf(children);
    }

    public Set<NationId> allSubordinatesOf(NationId parent) {
        Set<NationId> result = new LinkedHashSet<>();
        // Breadth-first from the direct children: when A has children B and C and D sits under B,
        // the result holds B, C and D but not A.
        ArrayDeque<NationId> pending = new ArrayDeque<>(directSubordinatesOf(parent));
        while (!pending.isEmpty()) {
            NationId next = pending.poll();
            // A node already in the result is not expanded again, so the walk ends even if the
            // stored links ever loop.
            if (!result.add(next)) {
                continue;
            }
            pending.addAll(directSubordinatesOf(next));
        }
        return result;
    }

    public List<NationId> ancestorsOf(NationId subordinate) {
        List<NationId> result = new ArrayList<>();
        Set<NationId> seen = new LinkedHashSet<>();
        Optional<NationId> parent = parentOf(subordinate);
        // Moves up one parent at a time, nearest first: for C under B under A, ancestorsOf(C) is
        // [B, A]. The seen set stops the walk if the parents ever loop.
        while (parent.isPresent() && seen.add(parent.get())) {
            result.add(parent.get());
            parent = parentOf(parent.get());
        }
        return List.copyOf(result);
    }

    public boolean isSubordinateOf(NationId subordinate, NationId potentialAncestor) {
        // Matches any ancestor, not only the direct parent: with C under B under A,
        // isSubordinateOf(C, A) is true.
        return ancestorsOf(subordinate).contains(potentialAncestor);
    }

    public List<Relationship> snapshot() {
        return List.copyOf(byChild.values());
    }

    /**
     * Writes both maps directly, with none of establish's null, self or cycle checks, no release
     * of an earlier link and no event.
     */
    public void restore(NationId subordinate, NationId parent, String kind) {
        byChild.put(subordinate, new Relationship(subordinate, parent, kind));
        childrenByParent.computeIfAbsent(parent, key -> new LinkedHashSet<>()).add(subordinate);
    }

    /** A disbanded nation falls out of every tree; its direct subordinates
     * return to independence. */
    public List<DomainEvent> onNationDisbanded(NationId nationId) {
        List<DomainEvent> events = new ArrayList<>();
        // Releases each direct child first, leaving grandchildren under their own parents, then
        // the nation's own link upward if it has one; disbanding B in the chain A, B, C gives
        // Released(C, B) and then Released(B, A).
        for (NationId direct : List.copyOf(directSubordinatesOf(nationId))) {
            events.addAll(release(direct));
        }
        events.addAll(release(nationId));
        return events;
    }

    public void clear() {
        byChild.clear();
        childrenByParent.clear();
    }
}
