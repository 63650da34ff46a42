// Stand-in for Minecraft's Filterable (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.server.network;

/** A text as the player wrote it (the chat filter is not modelled). */
public record Filterable<T>(T raw) {
}
