package dev.zendenex.warringnations.war.composable;

import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.WarPhase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * In-memory store of composable wars. O(1) lookups by id; linear scans for queries
 * that have no reverse index.
 */
public final class ComposableWarRegistry {
    /**
     * Insertion order is kept, so all(), allPending() and allActive() list wars in the order they
     * were added. Re-adding an existing id replaces the state but keeps its original position.
     */
    private final Map<WarId, ComposableWarState> byId = new LinkedHashMap<>();

    public void add(ComposableWarState state) { byId.put(state.id(), state); }
    public void remove(WarId id) { byId.remove(id); }

    /**
     * Live view of the map's values; adding or removing while a caller iterates it throws
     * ConcurrentModificationException.
     */
    public Collection<ComposableWarState> all() { return byId.values(); }

    /** Drops every tracked war. */
    public void clear() { byId.clear(); }

    public Optional<ComposableWarState> findById(WarId id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** Wars awaiting staff approval. */
    public List<ComposableWarState> allPending() {
        List<ComposableWarState> out = new ArrayList<>();
        for (ComposableWarState s : byId.values()) {
            if (s.phase() == WarPhase.PENDING_APPROVAL) out.add(s);
        }
        return out;
    }

    /** All wars whose phase is still ongoing. */
    public List<ComposableWarState> allActive() {
        List<ComposableWarState> out = new ArrayList<>();
        for (ComposableWarState s : byId.values()) {
            if (s.phase().isOngoing()) out.add(s);
        }
        return out;
    }

    /** True if any ongoing war links these two nations. Self-war is never active. */
    public boolean isAtWar(NationId a, NationId b) {
        if (a.equals(b)) return false;
        for (ComposableWarState s : byId.values()) {
            if (!s.phase().isOngoing()) continue;
            // Linear scan; the first matching war in insertion order wins.
            if (s.involves(a) && s.involves(b)) return true;
        }
        return false;
    }

    /** Returns the ongoing war between a and b, if any. */
    public Optional<ComposableWarState> activeWarBetween(NationId a, NationId b) {
        if (a.equals(b)) return Optional.empty();
        for (ComposableWarState s : byId.values()) {
            if (!s.phase().isOngoing()) continue;
            // Same scan as isAtWar, but returns the first matching war instead of a flag.
            if (s.involves(a) && s.involves(b)) return Optional.of(s);
        }
        return Optional.empty();
    }

    /**
     * True if a war between these two nations is already awaiting staff approval. Used by
     * declare to reject a duplicate request instead of stacking them.
     */
    public boolean isPendingBetween(NationId a, NationId b) {
        if (a.equals(b)) return false;
        for (ComposableWarState s : byId.values()) {
            if (s.phase() != WarPhase.PENDING_APPROVAL) continue;
            if (s.involves(a) && s.involves(b)) return true;
        }
        return false;
    }

    /**
     * Drops any war whose attacker or defender the caller no longer recognizes. Returns the
     * number of wars pruned.
     */
    public int pruneOrphans(Predicate<NationId> exists) {
        // Ids are collected first and removed afterwards, because removing inside the loop over
        // values() would throw ConcurrentModificationException.
        List<WarId> orphans = new ArrayList<>();
        for (ComposableWarState s : byId.values()) {
            if (!exists.test(s.attacker()) || !exists.test(s.defender())) orphans.add(s.id());
        }
        for (WarId id : orphans) remove(id);
        return orphans.size();
    }
}
