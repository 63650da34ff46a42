package dev.zendenex.warringnations.api;

/** Closed set of outcomes for placing a war bet. */
public enum BetPlaceResult {
    OK,
    ECONOMY_DISABLED,
    NO_ECONOMY_MOD,
    INSUFFICIENT_FUNDS,
    WAR_NOT_FOUND,
    NATION_NOT_IN_WAR,
    INVALID_AMOUNT,
    UNAVAILABLE;

    /**
     * Only OK succeeds; UNAVAILABLE and every other code is a failure.
     */
    public boolean isSuccess() { return this == OK; }
}
