package dev.zendenex.warringnations.diplomacy;

/**
 * Diplomatic state between two nations: neutral, allied, or enemies.
 */
public enum RelationState {

    /** Default state for any pair of nations that have no relation declared. */
    NEUTRAL,

    /** Allied nations. */
    ALLY,

    /** Hostile nations. */
    ENEMY;

    /**
     * NEUTRAL is neither hostile nor friendly.
     */
    public boolean isHostile() {
        return this == ENEMY;
    }

    public boolean isFriendly() {
        return this == ALLY;
    }
}
