package dev.zendenex.nationsandwars.war;

/**
 * Lifecycle phase of a {@link WarSession}.
 */
public enum WarPhase {
    /** Declaration waiting for approval. */
    PENDING_APPROVAL,
    /** War declared but not yet live. */
    DECLARED,
    /** War is live. */
    ACTIVE,
    /** One nation proposed peace; waiting for the other to accept or decline. */
    PEACE_NEGOTIATION,
    /** War has terminated for any reason. */
    ENDED;

    /**
     * PEACE_NEGOTIATION counts as ongoing even though LiveFrontlineEngine ticks only ACTIVE wars.
     * PENDING_APPROVAL and ENDED do not count.
     */
    public boolean isOngoing() {
        return this == DECLARED || this == ACTIVE || this == PEACE_NEGOTIATION;
    }
}
