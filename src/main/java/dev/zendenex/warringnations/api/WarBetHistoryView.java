package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * A resolved war bet — one row of a bettor's bet history.
 */
public record WarBetHistoryView(
        UUID warId,
        UUID backedNation,
        long amountBet,
        long amountPaid,
        boolean won,
        long resolvedAtEpochMillis
) {}
