package dev.zendenex.warringnations.bounty;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/** Pure in-memory bounty list. */
public final class BountyStore {
    /**
     * Invariant: no target maps to an empty list; cancel and removeNation drop a target once its
     * list empties.
     */
    private final Map<UUID, List<Bounty>> byTarget = new HashMap<>();

    /** Add a bounty from this poster nation and return the event. Rejects non-positive amounts. */
    public List<DomainEvent> post(UUID target, NationId poster, long amount, long now) {
        if (amount <= 0) {
            throw new IllegalArgumentException("Bounty amount must be positive");
        }
        // Each post is its own entry, so one nation posting twice on a target holds two bounties.
        byTarget.computeIfAbsent(target, ignored -> new ArrayList<>())
                .add(new Bounty(target, poster, amount, now));
        return List.of(new BountyEvents.Posted(target, poster, amount));
    }

    public List<Bounty> on(UUID target) {
        return List.copyOf(byTarget.getOrDefault(target, List.of()));
    }

    public long totalOn(UUID target) {
        // Sums every poster's bounties on the target; 0 when there are none.
        return on(target).stream().mapToLong(Bounty::amount).sum();
    }

    public Map<UUID, List<Bounty>> all() {
        Map<UUID, List<Bounty>> snapshot = new HashMap<>();
        byTarget.forEach((target, bounties) -> {
            if (!bounties.isEmpty()) {
                snapshot.put(target, List.copyOf(bounties));
            }
        });
        return snapshot;
    }

    /** Remove and return all bounties on {@code target} (for payout). */
    public List<Bounty> claim(UUID target) {
        List<Bounty> removed = byTarget.remove(target);
        return removed == null ? List.of() : List.copyOf(removed);
    }

    /** Remove and return only {@code poster}'s bounties on {@code target} (for refund). */
    public List<Bounty> cancel(UUID target, NationId poster) {
        List<Bounty> bounties = byTarget.get(target);
        if (bounties == null) {
            return List.of();
        }
        List<Bounty> cancelled = bounties.stream()
                .filter(bounty -> bounty.posterNation().equals(poster))
                .toList();
        // removeAll matches by record equality, the same set the filter selected.
        bounties.removeAll(cancelled);
        if (bounties.isEmpty()) {
            byTarget.remove(target);
        }
        return cancelled;
    }

    /** Drop every bounty a nation has posted. No economy here. */
    public void removeNation(NationId nation) {
        Iterator<Map.Entry<UUID, List<Bounty>>> iterator = byTarget.entrySet().iterator();
        while (iterator.hasNext()) {
            List<Bounty> bounties = iterator.next().getValue();
            bounties.removeIf(bounty -> bounty.posterNation().equals(nation));
            if (bounties.isEmpty()) {
                iterator.remove();
            }
        }
    }

    /** Drop orphaned bounties whose poster nation {@code keep} rejects. No economy here. */
    public int pruneOrphans(Predicate<NationId> keep) {
        // Posters are collected first, because removeNation mutates byTarget and must not run
        // inside this traversal.
        Set<NationId> posters = new HashSet<>();
        byTarget.values().forEach(bounties -> bounties.forEach(bounty -> posters.add(bounty.posterNation())));
        int before = byTarget.values().stream().mapToInt(List::size).sum();
        for (NationId poster : posters) {
            if (!keep.test(poster)) {
                removeNation(poster);
            }
        }
        // Returns how many bounties were dropped, e.g. 7 before and 4 after gives 3.
        return before - byTarget.values().stream().mapToInt(List::size).sum();
    }

    /** Rebuild from durable storage. Not a live domain event. */
    public void restore(Bounty bounty) {
        // Skips the positive-amount check of post and emits no event.
        byTarget.computeIfAbsent(bounty.targetPlayer(), ignored -> new ArrayList<>()).add(bounty);
    }

    public void clear() {
        byTarget.clear();
    }
}
