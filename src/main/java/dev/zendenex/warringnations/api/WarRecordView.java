package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * A compact, read-only view of one resolved war. {@link #winner} is null when the war ended
 * without a winner.
 */
public record WarRecordView(UUID warId, UUID attacker, String attackerName, UUID defender, String defenderName,
                            UUID winner, UUID loser, String model, String endReason, int chunksAnnexed,
                            long endedAt) {

    /** True when the war ended with a winner. */
    public boolean decisive() {
        // Only winner decides this; loser is never consulted.
        return winner != null;
    }

    /** The winner's name: the attacker's name when the attacker won, else the defender's; null without a winner. */
    public String winnerName() {
        if (winner == null) return null;
        // Any winner other than the attacker gets the defender's name, without checking that it
        // equals the defender.
        return winner.equals(attacker) ? attackerName : defenderName;
    }
}
