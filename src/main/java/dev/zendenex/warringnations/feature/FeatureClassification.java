package dev.zendenex.warringnations.feature;

/**
 * Classification of a feature or system, used to make the data-driven registry
 * self-documenting.
 */
public enum FeatureClassification {
    /** Core mechanic. */
    CORE,
    /** Optional mechanic that can be toggled off. */
    OPTIONAL,
    /** Requires an external integration. */
    INTEGRATION,
    /** Experimental mechanic. */
    EXPERIMENTAL
}
