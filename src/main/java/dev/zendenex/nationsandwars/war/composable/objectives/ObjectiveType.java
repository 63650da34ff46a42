package dev.zendenex.nationsandwars.war.composable.objectives;

/**
 * The four declarative objective primitives a bundle can list.
 *
 * <ul>
 *   <li>{@link #CAPTURE_POINT} — proximity hold. While uncontested, presence of the
 *       non-holding side accumulates toward the capture time; reaching it flips the
 *       site and awards the flip bonus. The holder earns hold points each scoring
 *       interval.</li>
 *   <li>{@link #KING_OF_HILL} — as capture point, and while the holder is absent its
 *       hold strength decays each scoring interval; at zero the site reverts to the
 *       defender.</li>
 *   <li>{@link #PAYLOAD} — unopposed attacker presence advances through waypoints,
 *       scoring each; reaching the last waypoint resolves the objective.</li>
 *   <li>{@link #DESTRUCTIBLE} — attacker-only presence chips health, defender-only
 *       presence repairs it; at zero health the objective resolves and the attacker
 *       gets the destruction bonus.</li>
 * </ul>
 */
public enum ObjectiveType {
    /**
     * CAPTURE_POINT and KING_OF_HILL share one state machine; only KING_OF_HILL adds decay on an
     * empty site.
     */
    CAPTURE_POINT,
    KING_OF_HILL,
    /**
     * PAYLOAD and DESTRUCTIBLE resolve once, and the engine skips them on every later tick.
     */
    PAYLOAD,
    DESTRUCTIBLE
}
