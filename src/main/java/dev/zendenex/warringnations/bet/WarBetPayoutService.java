/*
 * Splits a war's whole bet pool among the bettors on the winning nation in proportion to their
 * stakes, and returns one Payout per bet in input order. When there is no decided outcome, or
 * nobody backed the winner, each stake is refunded with won set to false.
 */
package dev.zendenex.warringnations.bet;

import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stateless pari-mutuel payout math for war bets. */
public final class WarBetPayoutService {
    private WarBetPayoutService() {
    }

    public record Payout(
            UUID bettor, NationId backedNation, long amount, boolean won
    ) {
    }

    public static List<Payout> computePayouts(List<WarBet> bets, NationId winner, NationId loser) {
        List<Payout> payouts = new ArrayList<>();
        if (bets.isEmpty()) {
            return payouts;
        }
        // With no winner or no loser the outcome is undecided, so each bet is refunded in full.
        if (winner == null || loser == null) {
            for (WarBet bet : bets) {
                payouts.add(new Payout(bet.bettor(), bet.backedNation(), bet.amount(), false));
            }
            return payouts;
        }
        long pool = bets.stream().mapToLong(WarBet::amount).sum();
        long winnerStake = bets.stream()
                .filter(bet -> bet.backedNation().equals(winner))
                .mapToLong(WarBet::amount)
                .sum();
        if (winnerStake <= 0) {
            // Nobody backed the winner; refund every stake.
            for (WarBet bet : bets) {
                payouts.add(new Payout(bet.bettor(), bet.backedNation(), bet.amount(), false));
            }
            return payouts;
        }
        for (WarBet bet : bets) {
            if (bet.backedNation().equals(winner)) {
                // Stake times pool over winning stake, rounded down: 30 and 10 on the winner plus
                // 60 elsewhere give a pool of 100 and a winnerStake of 40, so the shares are 75
                // and 25. Any remainder from rounding stays unpaid.
                long share = Math.floorDiv(bet.amount() * pool, winnerStake);
                payouts.add(new Payout(bet.bettor(), bet.backedNation(), share, true));
            } else {
                payouts.add(new Payout(bet.bettor(), bet.backedNation(), 0, false));
            }
        }
        return payouts;
    }
}
