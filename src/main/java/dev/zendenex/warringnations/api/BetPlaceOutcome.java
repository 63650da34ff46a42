package dev.zendenex.warringnations.api;

/** Outcome of placing a war bet: success, or the reason (e.g. {@code INSUFFICIENT_FUNDS}). */
public record BetPlaceOutcome(BetPlaceResult result) {
    /**
     * This is the only way to build the code-only outcome, since the record holds just the code.
     */
    public static BetPlaceOutcome of(BetPlaceResult result) { return new BetPlaceOutcome(result); }
}
