/*
 * Reasons a war ends; resolution treats TIMEOUT as a defender win.
 */
package dev.zendenex.nationsandwars.war;

public enum WarEndReason {
    ATTACKER_WON,
    DEFENDER_WON,
    PEACE_TREATY,
    TIMEOUT,
    ADMIN_ENDED,
    NATION_DISBANDED
}
