package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.nation.NationId;

/**
 * One row in the war log. {@code winner} and {@code loser} are {@code null}
 * for wars that ended without a winner.
 */
public record WarRecord(
        WarId warId,
        NationId attacker,
        String attackerName,
        NationId defender,
        String defenderName,
        NationId winner,
        NationId loser,
        String warTypeId,
        WarEndReason reason,
        int chunksAnnexed,
        long endedAt
) {
    public boolean decisive() {
        // A record with only one of winner or loser set is not decisive.
        return winner != null && loser != null;
    }

    public String winnerName() {
        if (winner == null) {
            return "None";
        }
        // The winner is compared only with the attacker. Any other non-null winner gets the
        // defender's name.
        return winner.equals(attacker) ? attackerName : defenderName;
    }
}
