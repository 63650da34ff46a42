package dev.zendenex.warringnations.api;

/**
 * Closed set of outcomes for declaring a war.
 */
public enum WarDeclareResult {
    /** The war was declared immediately. */
    OK_DECLARED,
    /** The declaration was filed for approval. */
    OK_PENDING_APPROVAL,
    /** A vote was started. */
    VOTE_STARTED,
    /** Declarations are disabled. */
    DECLARATIONS_DISABLED,
    /** The actor isn't a member of any nation. */
    ACTOR_NOT_IN_A_NATION,
    /** The actor lacks the needed permission. */
    ACTOR_LACKS_PERMISSION,
    /** The target nation doesn't exist. */
    TARGET_NOT_FOUND,
    /** The actor nation and the target nation are the same. */
    TARGET_IS_SELF,
    /** A declaration curfew is in force. */
    DECLARATION_CURFEW_ACTIVE,
    /** The actor nation has too few members. */
    NOT_ENOUGH_MEMBERS,
    /** The target is an ally of the actor. */
    TARGET_IS_ALLY,
    /** A non-aggression pact with the target is in force. */
    NON_AGGRESSION_PACT,
    /** The target has opted out of PVP. */
    TARGET_OPTED_OUT_OF_PVP,
    /** The actor has opted out of PVP. */
    ACTOR_OPTED_OUT_OF_PVP,
    /** The size gap between the nations is too wide. */
    NATION_TOO_LARGE_FOR_PARITY,
    /** The actor is already at the concurrent-war limit. */
    MAX_CONCURRENT_WARS,
    /** The actor has too few claims. */
    NOT_ENOUGH_CLAIMS,
    /** The treasury balance is insufficient. */
    INSUFFICIENT_TREASURY,
    /** A vote is already in progress against a different target. */
    VOTE_IN_PROGRESS_AGAINST_OTHER_TARGET,
    /** A vote against this target is still in progress. */
    VOTE_STILL_IN_PROGRESS,
    /** The service isn't available. */
    UNAVAILABLE,
    /** The engine failed unexpectedly; {@link WarDeclareOutcome#detail()} can carry the message. */
    ENGINE_ERROR;

    /**
     * Three codes count as success, but only OK_DECLARED means the war was declared now.
     * OK_PENDING_APPROVAL and VOTE_STARTED still await a decision, so callers needing a declared
     * war should test OK_DECLARED rather than isSuccess.
     */
    public boolean isSuccess() {
        return this == OK_DECLARED || this == OK_PENDING_APPROVAL || this == VOTE_STARTED;
    }
}
