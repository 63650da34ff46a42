package dev.zendenex.warringnations.nation;

/**
 * Diplomacy milestones a nation can complete.
 */
public enum DiplomacyMilestone {
    /** First alliance recorded from this nation's side. */
    FIRST_ALLY,
    /** First non-aggression pact recorded from this nation's side. */
    FIRST_NAP
}
