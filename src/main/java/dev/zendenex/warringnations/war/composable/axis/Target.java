package dev.zendenex.warringnations.war.composable.axis;

/**
 * What a war type fights over.
 */
public enum Target {
    /**
     * Neither engine reads this axis; each targets every chunk in the defender's claim set.
     */
    ANY_CLAIMED_CHUNK,
    SPECIFIC_POINT,
    OBJECTIVE_MARKERS,
    RESOURCE_NODE,
    MOVING_TARGET,
    PERIMETER
}
