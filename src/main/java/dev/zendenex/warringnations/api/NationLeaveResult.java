package dev.zendenex.warringnations.api;

/**
 * Closed set of outcomes for leaving a nation.
 */
public enum NationLeaveResult {
    /**
     * There are two success codes and no isSuccess, so callers must test both OK_ values.
     */
    OK_LEFT,
    OK_NATION_DISBANDED,
    ACTOR_NOT_IN_A_NATION,
    LEADER_MUST_TRANSFER_OR_DISBAND,
    ALREADY_DISBANDING,
    UNAVAILABLE
}
