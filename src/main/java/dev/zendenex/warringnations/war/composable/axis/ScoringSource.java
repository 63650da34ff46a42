/*
 * Lists the nine signals that can move a war's score; the constants carry no fields or behavior.
 */
package dev.zendenex.warringnations.war.composable.axis;

/**
 * Which signals move the score.
 */
public enum ScoringSource {
    CHUNK_PRESENCE,
    KILLS,
    OBJECTIVE_CAPTURE,
    TIER_DIFFERENTIAL,
    TIME_HELD,
    ECONOMIC,
    ELIMINATION_PROGRESS,
    ARTIFACT_CAPTURE,
    SIEGE_RING_BREACH
}
