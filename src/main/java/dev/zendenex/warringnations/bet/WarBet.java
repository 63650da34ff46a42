package dev.zendenex.warringnations.bet;

import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;

import java.util.UUID;

/**
 * A staked bet on one side of a war.
 */
public record WarBet(
        WarId warId,
        UUID bettor,
        NationId backedNation,
        long amount,
        long placedAtEpochMillis
) {
}
