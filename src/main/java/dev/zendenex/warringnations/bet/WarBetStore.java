/*
 * Holds pending bets in memory, grouped by war, until the war resolves. place validates and
 * appends a bet and returns its Placed event for publishing. on, totalOn and all return read-only
 * copies. clear(warId) removes a war's bets and returns them for payout, so the same bets are not
 * handed out twice. restore appends persisted bets without the amount check and without an event.
 */
package dev.zendenex.warringnations.bet;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Per-war pooled bets. */
public final class WarBetStore {
    private final Map<WarId, List<WarBet>> byWar = new HashMap<>();

    /**
     * Record the bet and return the placement event. Rejects non-positive amounts.
     */
    public List<DomainEvent> place(
            WarId warId,
            UUID bettor,
            NationId backedNation,
            long amount,
            long now
    ) {
        // Checked before anything is stored, so a rejected amount leaves the store unchanged.
        if (amount <= 0) {
            throw new IllegalArgumentException("Bet amount must be positive");
        }
        byWar.computeIfAbsent(warId, ignored -> new ArrayList<>())
                .add(new WarBet(warId, bettor, backedNation, amount, now));
        return List.of(new WarBetEvents.Placed(warId, bettor, backedNation, amount));
    }

    public List<WarBet> on(WarId warId) {
        return List.copyOf(byWar.getOrDefault(warId, List.of()));
    }

    public long totalOn(WarId warId, NationId backedNation) {
        long total = 0;
        // Sums only the stakes on backedNation; a war with no bets, or with no stake on that
        // nation, totals 0.
        for (WarBet bet : on(warId)) {
            if (bet.backedNation().equals(backedNation)) {
                total += bet.amount();
            }
        }
        return total;
    }

    public Map<WarId, List<WarBet>> all() {
        Map<WarId, List<WarBet>> snapshot = new HashMap<>();
        byWar.forEach((warId, bets) -> {
            if (!bets.isEmpty()) {
                snapshot.put(warId, List.copyOf(bets));
            }
        });
        return snapshot;
    }

    /** Remove and return all bets for resolution. */
    public List<WarBet> clear(WarId warId) {
        // Returns an immutable copy of the removed list; an unknown war gives an empty list.
        List<WarBet> removed = byWar.remove(warId);
        return removed == null ? List.of() : List.copyOf(removed);
    }

    /** Rebuild from durable storage. Not a live domain event. */
    public void restore(WarBet bet) {
        byWar.computeIfAbsent(bet.warId(), ignored -> new ArrayList<>()).add(bet);
    }

    public void clear() {
        byWar.clear();
    }
}
