/*
 * Enumerates the distinct ways a war can end.
 */
package dev.zendenex.warringnations.war;

public enum WarEndReason {
    ATTACKER_WON,
    DEFENDER_WON,
    PEACE_TREATY,
    TIMEOUT,
    ADMIN_ENDED,
    NATION_DISBANDED
}
