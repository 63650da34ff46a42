package dev.zendenex.warringnations.nation.hierarchy;

/**
 * Hooks a subordination kind can answer to change how relationships of that
 * kind behave. Every hook answers false unless overridden.
 */
public interface SubordinationPolicy {
    /** @return true if the given action of the subordinate needs the parent's approval. */
    default boolean requiresParentApproval(SubordinationContext context, String actionId) {
        return false;
    }

    /**
     * @return true if a war of the parent exposes this subordinate's territory.
     */
    default boolean parentWarExposesSubordinateTerritory(SubordinationContext context) {
        // The two exposure hooks are independent, so a kind can expose territory in one direction
        // only.
        return false;
    }

    /**
     * @return true if a war of this subordinate exposes the parent's territory.
     */
    default boolean subordinateWarExposesParentTerritory(SubordinationContext context) {
        return false;
    }
}
