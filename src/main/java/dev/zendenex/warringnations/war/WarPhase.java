/*
 * War lifecycle stages; isOngoing excludes the pre-approval and finished stages.
 */
package dev.zendenex.warringnations.war;

/**
 * Lifecycle of a war.
 */
public enum WarPhase {
    PENDING_APPROVAL, DECLARED, ACTIVE, PEACE_NEGOTIATION, ENDED;

    public boolean isOngoing() {
        return this == DECLARED || this == ACTIVE || this == PEACE_NEGOTIATION;
    }
}
