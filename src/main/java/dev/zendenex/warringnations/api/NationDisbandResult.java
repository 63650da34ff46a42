package dev.zendenex.warringnations.api;

/**
 * Closed set of outcomes for disbanding a nation.
 */
public enum NationDisbandResult {
    /**
     * There is no isSuccess here, so callers compare against OK directly.
     */
    OK,
    ACTOR_NOT_IN_A_NATION,
    ACTOR_LACKS_PERMISSION,
    ALREADY_DISBANDING,
    UNAVAILABLE
}
