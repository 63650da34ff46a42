package dev.zendenex.nationsandwars.api;

import java.util.UUID;

/**
 * Immutable view of one historical war outcome exposed to consumer mods. Nation names are stored
 * on the record, so no directory lookups are needed.
 */
public record WarRecordView(
        UUID warId,
        UUID attacker,
        String attackerName,
        UUID defender,
        String defenderName,
        UUID winner,   // null when the war ended without a winner
        UUID loser,
        String model,
        String endReason,
        int chunksAnnexed,
        long endedAt
) {
    public boolean decisive() { return winner != null; }
    /**
     * Any non-null winner other than the attacker yields defenderName, even an id that matches
     * neither side.
     */
    public String winnerName() {
        return winner == null ? null : winner.equals(attacker) ? attackerName : defenderName;
    }
}
