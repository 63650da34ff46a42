package dev.zendenex.warringnations.war.composable.axis;

/**
 * What a captured chunk does to the claim.
 *
 * <ul>
 *   <li>{@code LIVE_TRANSFER} — each captured chunk transfers to the attacker
 *       immediately.</li>
 *   <li>{@code ANNEX_ON_WIN} — captured chunks are staged and become the
 *       attacker's when the war ends.</li>
 *   <li>{@code NONE} — a chunk can be won without any claim change.</li>
 * </ul>
 */
public enum TerritoryEffect {
    LIVE_TRANSFER,
    NONE,
    /** Staged: captures stage; the attacker takes ownership at end. */
    ANNEX_ON_WIN,
    /**
     * In the conquest engine these three, like NONE, fall to the default branch and move no claim.
     */
    LOCKDOWN,
    SHARED_ACCESS,
    RAZED
}
