/*
 * Immutable record of one resolved war bet for a bettor: the stake, the amount paid, the win flag
 * and the resolution time.
 */
package dev.zendenex.warringnations.bet;

import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;

import java.util.UUID;

public record WarBetHistoryEntry(
        WarId warId,
        UUID bettor,
        NationId backedNation,
        long amountBet,
        long amountPaid,
        boolean won,
        long resolvedAtEpochMillis
) {
}
