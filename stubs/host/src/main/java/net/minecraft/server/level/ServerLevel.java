// Stand-in for Minecraft's ServerLevel (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.server.level;

public class ServerLevel {
}
