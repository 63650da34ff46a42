// Stand-in for Minecraft's ServerPlayer (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.server.level;

public class ServerPlayer {
}
