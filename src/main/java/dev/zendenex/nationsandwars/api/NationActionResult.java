package dev.zendenex.nationsandwars.api;

/** Generic mutating-action outcomes so API callers can surface specific errors. */
public enum NationActionResult {
    /**
     * OK is the only success value; every other constant names a refusal reason.
     */
    OK,
    ACTOR_NOT_IN_A_NATION,
    ACTOR_LACKS_PERMISSION,
    TARGET_NOT_FOUND,
    TARGET_IS_LEADER,
    TARGET_OUTRANKED,
    TARGET_ALREADY_IN_A_NATION,
    TARGET_ALREADY_INVITED,
    /** Unsupported by this implementation. */
    UNAVAILABLE
}
