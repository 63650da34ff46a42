package dev.zendenex.warringnations.war.composable.axis;

/**
 * How a war's duration and pacing feel.
 */
public enum DurationPacing {
    /**
     * The engines in this package never read this axis. Renaming a constant changes its name() and
     * valueOf() lookups.
     */
    BLITZ,
    OPEN_ENDED,
    ESCALATING
}
