/*
 * Holds a process-wide volatile flag for the Discord bridge. reviewChannelHint returns an empty
 * string when the bridge is active and otherwise a notice pointing staff to /wn admin.
 */
package dev.zendenex.nationsandwars.api;

public final class WnIntegrations {
    private WnIntegrations() {}

    private static volatile boolean discordBridgeActive = false;

    public static boolean discordBridgeActive() { return discordBridgeActive; }

    public static void setDiscordBridgeActive(boolean active) { discordBridgeActive = active; }

    public static String reviewChannelHint() {
        return discordBridgeActive ? "" : " Discord addon is not enabled in config; staff must review this with /wn admin.";
    }
}
