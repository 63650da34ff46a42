package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * An open war bet.
 */
public record WarBetView(
        UUID warId,
        UUID bettor,
        UUID backedNation,
        long amount,
        long placedAtEpochMillis
) {}
