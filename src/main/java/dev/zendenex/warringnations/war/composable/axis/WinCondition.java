package dev.zendenex.warringnations.war.composable.axis;

/**
 * Which win/end conditions a war type walks.
 */
public enum WinCondition {
    /**
     * The engines here only react to WarPhase.ENDED; they evaluate none of these conditions.
     */
    SCORE_LIMIT,
    TIMER_SURVIVAL,
    TREATY,
    TOTAL_ANNEXATION,
    ELIMINATION,
    OBJECTIVE_COUNT,
    SUDDEN_DEATH,
    STALEMATE_TIMEOUT
}
