package dev.zendenex.warringnations.api;

/**
 * Closed set of outcomes for proposing a peace offer.
 */
public enum PeaceProposeResult {
    OK,
    ACTOR_NOT_IN_A_NATION,
    ACTOR_LACKS_PERMISSION,
    WAR_NOT_FOUND,
    ALREADY_PROPOSED,
    UNAVAILABLE,
    ENGINE_ERROR;

    /**
     * Only OK succeeds; ALREADY_PROPOSED and ENGINE_ERROR are failures.
     */
    public boolean isSuccess() { return this == OK; }
}
