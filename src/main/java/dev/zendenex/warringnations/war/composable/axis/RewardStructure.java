package dev.zendenex.warringnations.war.composable.axis;

/**
 * What the war awards on win.
 */
public enum RewardStructure {
    /**
     * The capture and conquest engines here read none of these constants. Renaming one changes its
     * name() and valueOf() results.
     */
    NONE,
    REPARATIONS,
    ACHIEVEMENT_ONLY
}
