package dev.zendenex.warringnations.diplomacy;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Domain store for relations and pending ally handshakes.
 *
 * <p>Only ALLY and ENEMY are ever stored explicitly. NEUTRAL is the implicit default
 * for two nations with no entry, so an Ally -> Enemy -> Neutral round trip leaves the
 * pair indistinguishable from one that never interacted. Ally requests are one-sided:
 * the recipient must explicitly accept for the relation to become ALLY.
 */
public final class DiplomacyStore {

    /**
     * Keyed by RelationKey, so (a, b) and (b, a) share one entry. Only ALLY and ENEMY are ever
     * stored; every write of NEUTRAL removes the key instead.
     */
    private final Map<RelationKey, RelationState> relations = new HashMap<>();
    /** requester -> set of targets with a pending ally request from that requester. */
    private final Map<NationId, Set<NationId>> pendingAllyRequests = new HashMap<>();

    public RelationState relation(NationId a, NationId b) {
        return relations.getOrDefault(RelationKey.of(a, b), RelationState.NEUTRAL);
    }

    // ----- Ally negotiation ---------------------------------------------------

    /** Records a request. No-op (empty list) if already allies or already pending. */
    public List<DomainEvent> requestAlly(NationId from, NationId to) {
        if (relation(from, to) == RelationState.ALLY) {
            return List.of();
        }
        // computeIfAbsent may leave an empty set behind. add returns false for a repeat request,
        // so no second event is sent. A request in the opposite direction is not checked, so both
        // directions can be pending at once.
        if (!pendingAllyRequests.computeIfAbsent(from, k -> new HashSet<>()).add(to)) {
            return List.of();
        }
        return List.of(new DiplomacyEvents.AllyRequestSent(from, to));
    }

    /**
     * Accepts a pending request, making the pair allies. Clears any pending request in
     * either direction.
     */
    public List<DomainEvent> acceptAlly(NationId accepter, NationId requester) {
        // Consuming the request here means a second accept of the same request throws rather than
        // emitting again.
        Set<NationId> pending = pendingAllyRequests.get(requester);
        if (pending == null || !pending.remove(accepter)) {
            throw new IllegalStateException("No pending ally request from " + requester);
        }
        // Also drops any reverse request, so a pair that asked each other is left with nothing
        // pending.
        clearPendingBetween(accepter, requester);
        // setRelation overwrites whatever state the pair holds. The accepted event comes before
        // RelationChanged, and it is returned alone if the pair is somehow already ALLY.
        return setRelation(accepter, requester, RelationState.ALLY,
                List.of(new DiplomacyEvents.AllyRequestAccepted(requester, accepter)));
    }

    /**
     * Unlike acceptAlly, a missing request is a silent no-op that returns an empty list.
     */
    public List<DomainEvent> declineAlly(NationId decliner, NationId requester) {
        Set<NationId> pending = pendingAllyRequests.get(requester);
        if (pending == null || !pending.remove(decliner)) {
            return List.of();
        }
        return List.of(new DiplomacyEvents.AllyRequestDeclined(requester, decliner));
    }

    /** Enemy is immediate and one-sided: it overrides any state and clears pending ally requests. */
    public List<DomainEvent> declareEnemy(NationId declarer, NationId target) {
        // Pending requests are cleared first, so no ally handshake survives the declaration, even
        // if the relation was already ENEMY.
        clearPendingBetween(declarer, target);
        return setRelation(declarer, target, RelationState.ENEMY, List.of());
    }

    private void clearPendingBetween(NationId a, NationId b) {
        Set<NationId> aToB = pendingAllyRequests.get(a);
        if (aToB != null) {
            aToB.remove(b);
        }
        Set<NationId> bToA = pendingAllyRequests.get(b);
        if (bToA != null) {
            bToA.remove(a);
        }
    }

    /**
     * Drops the relation back to the NEUTRAL default the pair inherits from having no
     * stored entry. No-op if already neutral.
     */
    public List<DomainEvent> resetToNeutral(NationId a, NationId b) {
        // Pending ally requests are left untouched.
        return setRelation(a, b, RelationState.NEUTRAL, List.of());
    }

    /**
     * Removes every relation entry involving {@code nation} and clears its pending ally
     * requests, emitting one {@link DiplomacyEvents.RelationChanged} per stored relation.
     */
    public List<DomainEvent> removeNation(NationId nation) {
        List<DomainEvent> events = new ArrayList<>();
        Iterator<Map.Entry<RelationKey, RelationState>> iterator = relations.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<RelationKey, RelationState> entry = iterator.next();
            RelationKey key = entry.getKey();
            if (!key.involves(nation)) {
                continue;
            }
            // The key holds raw UUIDs, so the other party is rebuilt from whichever side is not
            // the removed nation.
            NationId other = NationId.of(key.low().equals(nation.value()) ? key.high() : key.low());
            events.add(new DiplomacyEvents.RelationChanged(nation, other, entry.getValue(), RelationState.NEUTRAL));
            // Removing through the iterator avoids ConcurrentModificationException on the HashMap.
            iterator.remove();
        }
        pendingAllyRequests.remove(nation);
        // Pending requests are dropped without events. Other requesters may be left holding empty
        // sets.
        pendingAllyRequests.values().forEach(requests -> requests.remove(nation));
        return Collections.unmodifiableList(events);
    }

    /**
     * Removes every relation entry and pending request involving a nation {@code exists}
     * rejects. Returns the number of entries removed.
     */
    public int pruneOrphans(Predicate<NationId> exists) {
        int removed = 0;
        Iterator<RelationKey> relIterator = relations.keySet().iterator();
        while (relIterator.hasNext()) {
            RelationKey key = relIterator.next();
            // A relation is removed if either end is rejected. Each removed relation counts once.
            if (!exists.test(NationId.of(key.low())) || !exists.test(NationId.of(key.high()))) {
                relIterator.remove();
                removed++;
            }
        }
        Iterator<Map.Entry<NationId, Set<NationId>>> pendIterator = pendingAllyRequests.entrySet().iterator();
        while (pendIterator.hasNext()) {
            Map.Entry<NationId, Set<NationId>> entry = pendIterator.next();
            if (!exists.test(entry.getKey())) {
                // A rejected requester counts once per pending target. For example, a requester
                // with 3 targets adds 3.
                removed += entry.getValue().size();
                pendIterator.remove();
                continue;
            }
            int before = entry.getValue().size();
            entry.getValue().removeIf(target -> !exists.test(target));
            removed += before - entry.getValue().size();
            // Drops sets emptied here or by earlier removals, so the pending map shrinks. No
            // events are emitted, unlike removeNation.
            if (entry.getValue().isEmpty()) {
                pendIterator.remove();
            }
        }
        return removed;
    }

    public boolean hasPendingAllyRequest(NationId from, NationId to) {
        Set<NationId> pending = pendingAllyRequests.get(from);
        return pending != null && pending.contains(to);
    }

    /**
     * Read-only live view: later changes show through it. It holds only ALLY and ENEMY entries.
     */
    public Map<RelationKey, RelationState> snapshot() {
        return Collections.unmodifiableMap(relations);
    }

    /** Every non-neutral relation involving {@code nation}, keyed by the other party. */
    public Map<NationId, RelationState> relationsOf(NationId nation) {
        Map<NationId, RelationState> result = new HashMap<>();
        relations.forEach((key, state) -> {
            if (key.involves(nation)) {
                NationId other = NationId.of(key.low().equals(nation.value()) ? key.high() : key.low());
                result.put(other, state);
            }
        });
        return Collections.unmodifiableMap(result);
    }

    /** Restores a relation without emitting an event. NEUTRAL clears the entry. */
    public void restore(NationId a, NationId b, RelationState state) {
        RelationKey key = RelationKey.of(a, b);
        if (state == RelationState.NEUTRAL) {
            relations.remove(key);
        } else {
            relations.put(key, state);
        }
    }

    /** Targets {@code from} has outstanding ally requests toward (outgoing). */
    public Set<NationId> pendingOutgoing(NationId from) {
        // Read-only live view of the requester's set. An empty Set.of() is returned when none
        // exist.
        return Collections.unmodifiableSet(pendingAllyRequests.getOrDefault(from, Set.of()));
    }

    /** Requesters with an outstanding ally request toward {@code to} (incoming). */
    public Set<NationId> pendingIncoming(NationId to) {
        Set<NationId> requesters = new HashSet<>();
        pendingAllyRequests.forEach((requester, targets) -> {
            if (targets.contains(to)) {
                requesters.add(requester);
            }
        });
        return Collections.unmodifiableSet(requesters);
    }

    /** Nations that have an outstanding ally request toward {@code nation}. */
    public List<NationId> incomingRequests(NationId nation) {
        // Returns a fresh mutable list. Order follows HashMap iteration and is not defined.
        List<NationId> requesters = new ArrayList<>();
        pendingAllyRequests.forEach((requester, targets) -> {
            if (targets.contains(nation)) {
                requesters.add(requester);
            }
        });
        return requesters;
    }

    /**
     * Skips empty sets left behind by removals. Each copy is immutable and detached from the
     * store.
     */
    public Map<NationId, Set<NationId>> pendingSnapshot() {
        Map<NationId, Set<NationId>> copy = new HashMap<>();
        pendingAllyRequests.forEach((k, v) -> {
            if (!v.isEmpty()) {
                copy.put(k, Set.copyOf(v));
            }
        });
        return Collections.unmodifiableMap(copy);
    }

    /** Restores a pending request without emitting an event. */
    public void restorePendingRequest(NationId from, NationId to) {
        // Does not check the current relation, so this can restore a request between nations that
        // are already allies.
        pendingAllyRequests.computeIfAbsent(from, k -> new HashSet<>()).add(to);
    }

    public void clear() {
        relations.clear();
        pendingAllyRequests.clear();
    }

    /**
     * Returns preEvents unchanged when nothing changes, so the caller's own events still go out.
     * Otherwise it appends one RelationChanged from the old state to the new one.
     */
    private List<DomainEvent> setRelation(NationId x, NationId y, RelationState next, List<DomainEvent> preEvents) {
        RelationKey key = RelationKey.of(x, y);
        RelationState current = relations.getOrDefault(key, RelationState.NEUTRAL);
        if (current == next) {
            return preEvents;
        }
        if (next == RelationState.NEUTRAL) {
            relations.remove(key);
        } else {
            relations.put(key, next);
        }
        List<DomainEvent> events = new ArrayList<>(preEvents);
        events.add(new DiplomacyEvents.RelationChanged(x, y, current, next));
        return Collections.unmodifiableList(events);
    }
}
