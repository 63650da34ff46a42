package dev.zendenex.warringnations.api;

/**
 * Closed set of outcomes for creating a nation.
 */
public enum NationCreateResult {
    /** The nation was created immediately. */
    OK_CREATED,
    /** The nation request was filed for approval. */
    OK_PENDING_APPROVAL,
    /** Nation creation is disabled. */
    CREATION_DISABLED,
    /** The founder already has a request awaiting approval. */
    ALREADY_HAS_PENDING_REQUEST,
    /** The founder has no linked account but one is required. */
    ACCOUNT_NOT_LINKED,
    /** The requested nation name failed validation. */
    INVALID_NAME,
    /** The service isn't available. */
    UNAVAILABLE,
    /** The engine failed unexpectedly; {@link NationCreateOutcome#detail()} can carry the message. */
    ENGINE_ERROR;

    /**
     * Pending approval also counts as success, so true doesn't mean the nation exists yet. Only
     * OK_CREATED reports an immediate creation.
     */
    public boolean isSuccess() {
        return this == OK_CREATED || this == OK_PENDING_APPROVAL;
    }
}
