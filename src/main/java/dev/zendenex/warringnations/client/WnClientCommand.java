package dev.zendenex.warringnations.client;

import dev.zendenex.warringnations.network.WnClientConfigState;

import net.minecraft.client.Minecraft;

/**
 * Dispatches client-initiated nation actions through the player's own connection, under the
 * server's configured command prefix.
 */
public final class WnClientCommand {

    private WnClientCommand() {
    }

    /** Sends a nation command with the configured prefix prepended, e.g. {@code send("nation goto Acrons")}. No-op when offline. */
    public static void send(String command) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // The prefix comes from the server-sent config, so callers pass the bare command,
            // exactly as NationBrowser.commandFor returns it.
            mc.player.connection.sendCommand(WnClientConfigState.cmdPrefix() + command);
        }
    }
}
