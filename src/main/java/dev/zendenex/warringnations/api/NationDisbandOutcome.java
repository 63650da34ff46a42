package dev.zendenex.warringnations.api;

/** Result of disbanding a nation: code plus claims released. */
public record NationDisbandOutcome(NationDisbandResult result, int claimsReleased) {
    /**
     * In the code-only form, claimsReleased is always 0.
     */
    public static NationDisbandOutcome of(NationDisbandResult result) {
        return new NationDisbandOutcome(result, 0);
    }
}
