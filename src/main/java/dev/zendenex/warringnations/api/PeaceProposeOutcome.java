package dev.zendenex.warringnations.api;

/** Outcome of proposing a peace offer: code plus an optional detail. */
public record PeaceProposeOutcome(PeaceProposeResult result, String detail) {
    /**
     * In the code-only form, detail is always null.
     */
    public static PeaceProposeOutcome of(PeaceProposeResult result) {
        return new PeaceProposeOutcome(result, null);
    }
}
