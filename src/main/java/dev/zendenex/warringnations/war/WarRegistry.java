/*
 * Keeps war sessions keyed by id in insertion order and answers lookups by phase and by pairs of
 * nations. "Pending" means PENDING_APPROVAL, and "active" means any phase whose isOngoing() is
 * true. The list queries return new lists, while all() is a read-only view of the live map.
 */
package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public final class WarRegistry {

    private final Map<WarId, WarSession> byId = new LinkedHashMap<>();

    /**
     * Adding a session whose id is already present replaces the stored session but keeps its
     * original position in the order.
     */
    public void add(WarSession session) { byId.put(session.id(), session); }
    public void remove(WarId id) { byId.remove(id); }
    public Optional<WarSession> findById(WarId id) { return Optional.ofNullable(byId.get(id)); }

    /**
     * Returns the first match in insertion order, using the session's own isAtWarWith check on the
     * pair.
     */
    public Optional<WarSession> pendingWarBetween(NationId a, NationId b) {
        for (WarSession w : byId.values()) {
            if (w.phase() != WarPhase.PENDING_APPROVAL) continue;
            if (w.isAtWarWith(a, b)) return Optional.of(w);
        }
        return Optional.empty();
    }

    public List<WarSession> allPending() {
        List<WarSession> result = new ArrayList<>();
        for (WarSession w : byId.values()) if (w.phase() == WarPhase.PENDING_APPROVAL) result.add(w);
        return result;
    }

    public Optional<WarSession> activeWarBetween(NationId a, NationId b) {
        for (WarSession w : byId.values()) {
            if (!w.phase().isOngoing()) continue;
            if (w.isAtWarWith(a, b)) return Optional.of(w);
        }
        return Optional.empty();
    }

    /**
     * True for any ongoing phase, not only ACTIVE.
     */
    public boolean areAtWar(NationId a, NationId b) {
        return activeWarBetween(a, b).isPresent();
    }

    public List<WarSession> allActive() {
        List<WarSession> result = new ArrayList<>();
        for (WarSession w : byId.values()) if (w.phase().isOngoing()) result.add(w);
        return result;
    }

    public Collection<WarSession> all() { return Collections.unmodifiableCollection(byId.values()); }

    public void clear() { byId.clear(); }

    /**
     * Removes every war whose attacker or defender fails the predicate and returns how many were
     * removed. For example, 5 wars where 2 reference a vanished nation returns 2.
     */
    public int pruneOrphans(Predicate<NationId> exists) {
        int before = byId.size();
        byId.values().removeIf(w -> !exists.test(w.attacker()) || !exists.test(w.defender()));
        return before - byId.size();
    }
}
