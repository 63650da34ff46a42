/*
 * Tracks non-aggression pacts as a set of order-independent pair keys, plus pending one-sided
 * requests keyed by requester. A pact forms only when the exact requester-to-accepter request is
 * accepted; this clears requests in both directions and adds the pair. Mutating methods return the
 * events they caused, or an empty list when nothing changed. The restore methods and clear rebuild
 * or wipe state without events, while removeNation and pruneOrphans report each dropped entry as a
 * revoke or decline.
 */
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
 * Non-aggression pacts between two nations, negotiated one-sided like the ally
 * handshake (request -> accept/decline) and stored independently of relations.
 */
public final class NonAggressionPactStore {

    /**
     * Each pair appears once because RelationKey sorts the two ids, so A-B and B-A map to the same
     * entry.
     */
    private final Set<RelationKey> active = new HashSet<>();
    /** requester -> set of targets with a pending request from that requester. */
    private final Map<NationId, Set<NationId>> pendingRequests = new HashMap<>();

    /** Records a request. No-op (empty list) if already active or already pending. */
    public List<DomainEvent> request(NationId from, NationId to) {
        // An active pact blocks a new request in either direction, since the key ignores order.
        if (isActive(from, to)) {
            return List.of();
        }
        // add returns false when this request is already pending, so a repeat is silent; a pending
        // request the other way is not checked, so both directions can be pending at once.
        if (!pendingRequests.computeIfAbsent(from, k -> new HashSet<>()).add(to)) {
            return List.of();
        }
        return List.of(new NonAggressionPactEvents.RequestSent(from, to));
    }

    /** Activates the pact. Clears any pending request in either direction. */
    public List<DomainEvent> accept(NationId accepter, NationId requester) {
        Set<NationId> pending = pendingRequests.get(requester);
        // Only the requester-to-accepter entry counts, and a missing one throws rather than
        // returning an empty list.
        if (pending == null || !pending.remove(accepter)) {
            throw new IllegalStateException("No pending non-aggression pact request from " + requester);
        }
        // Also drops the accepter's own request toward the requester: with A->B and B->A both
        // pending, B accepting A leaves neither.
        clearPendingBetween(accepter, requester);
        active.add(RelationKey.of(accepter, requester));
        return List.of(new NonAggressionPactEvents.Activated(requester, accepter));
    }

    public List<DomainEvent> decline(NationId decliner, NationId requester) {
        Set<NationId> pending = pendingRequests.get(requester);
        // Unlike accept, declining a request that is not pending is a silent no-op.
        if (pending == null || !pending.remove(decliner)) {
            return List.of();
        }
        return List.of(new NonAggressionPactEvents.RequestDeclined(requester, decliner));
    }

    /** Either side may revoke at any time. */
    public List<DomainEvent> revoke(NationId revoker, NationId other) {
        // Set removal reports whether the pair existed, so revoking a missing pact emits nothing;
        // the event keeps the caller's argument order.
        if (!active.remove(RelationKey.of(revoker, other))) {
            return List.of();
        }
        return List.of(new NonAggressionPactEvents.Revoked(revoker, other));
    }

    public boolean isActive(NationId a, NationId b) {
        return active.contains(RelationKey.of(a, b));
    }

    public boolean hasPendingRequest(NationId from, NationId to) {
        Set<NationId> pending = pendingRequests.get(from);
        return pending != null && pending.contains(to);
    }

    /**
     * Scans every requester's target set and returns a fresh list.
     */
    public List<NationId> incomingRequests(NationId nation) {
        List<NationId> requesters = new ArrayList<>();
        pendingRequests.forEach((requester, targets) -> {
            if (targets.contains(nation)) {
                requesters.add(requester);
            }
        });
        return requesters;
    }

    public List<NationId> outgoingRequests(NationId nation) {
        return new ArrayList<>(pendingRequests.getOrDefault(nation, Set.of()));
    }

    /** Every nation {@code nation} currently has an active pact with. */
    public Set<NationId> activePactsOf(NationId nation) {
        Set<NationId> result = new HashSet<>();
        for (RelationKey key : active) {
            if (!key.involves(nation)) {
                continue;
            }
            result.add(NationId.of(key.low().equals(nation.value()) ? key.high() : key.low()));
        }
        return result;
    }

    /**
     * Removes every active pact and pending request involving {@code nation}. Returns
     * a {@link NonAggressionPactEvents.Revoked} or {@link NonAggressionPactEvents.RequestDeclined}
     * per entry removed.
     */
    public List<DomainEvent> removeNation(NationId nation) {
        List<DomainEvent> events = new ArrayList<>();
        Iterator<RelationKey> activeIterator = active.iterator();
        while (activeIterator.hasNext()) {
            RelationKey key = activeIterator.next();
            if (!key.involves(nation)) {
                continue;
            }
            NationId other = NationId.of(key.low().equals(nation.value()) ? key.high() : key.low());
            events.add(new NonAggressionPactEvents.Revoked(nation, other));
            activeIterator.remove();
        }
        // Removing the map entry drops all outgoing requests at once; each is reported as declined
        // by its target.
        Set<NationId> outgoing = pendingRequests.remove(nation);
        if (outgoing != null) {
            for (NationId target : outgoing) {
                events.add(new NonAggressionPactEvents.RequestDeclined(nation, target));
            }
        }
        // Each requester that had targeted this nation loses that entry and gets a decline naming
        // this nation as decliner; its set stays in the map even if it empties.
        for (Map.Entry<NationId, Set<NationId>> entry : pendingRequests.entrySet()) {
            if (entry.getValue().remove(nation)) {
                events.add(new NonAggressionPactEvents.RequestDeclined(entry.getKey(), nation));
            }
        }
        return events;
    }

    /**
     * Removes every entry involving a nation {@code exists} rejects, via {@link #removeNation},
     * and returns the combined events.
     */
    public List<DomainEvent> pruneOrphans(Predicate<NationId> exists) {
        // Candidates are gathered first because removeNation mutates both active and
        // pendingRequests, which would break iterating over them directly.
        Set<NationId> known = new HashSet<>();
        for (RelationKey key : active) {
            known.add(NationId.of(key.low()));
            known.add(NationId.of(key.high()));
        }
        known.addAll(pendingRequests.keySet());
        pendingRequests.values().forEach(known::addAll);
        List<DomainEvent> events = new ArrayList<>();
        // Entries dropped by an earlier call are not reported again: if A and B are both gone with
        // a pact between them, only the first one processed yields a Revoked event.
        for (NationId nation : known) {
            if (!exists.test(nation)) {
                events.addAll(removeNation(nation));
            }
        }
        return events;
    }

    private void clearPendingBetween(NationId a, NationId b) {
        Set<NationId> aToB = pendingRequests.get(a);
        if (aToB != null) {
            aToB.remove(b);
        }
        Set<NationId> bToA = pendingRequests.get(b);
        if (bToA != null) {
            bToA.remove(a);
        }
    }

    public Set<RelationKey> activeSnapshot() {
        return Set.copyOf(active);
    }

    public Map<NationId, Set<NationId>> pendingSnapshot() {
        Map<NationId, Set<NationId>> copy = new HashMap<>();
        pendingRequests.forEach((k, v) -> {
            // Skips requesters whose sets have emptied, since accept, decline and removeNation can
            // leave empty sets in the map.
            if (!v.isEmpty()) {
                copy.put(k, Set.copyOf(v));
            }
        });
        return Collections.unmodifiableMap(copy);
    }

    /** Restores an active pact without emitting an event. */
    public void restoreActive(NationId a, NationId b) {
        active.add(RelationKey.of(a, b));
    }

    /** Restores a pending request without emitting an event. */
    public void restorePendingRequest(NationId from, NationId to) {
        pendingRequests.computeIfAbsent(from, k -> new HashSet<>()).add(to);
    }

    public void clear() {
        active.clear();
        pendingRequests.clear();
    }
}
