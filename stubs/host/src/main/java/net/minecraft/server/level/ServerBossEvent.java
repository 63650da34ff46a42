// Stand-in for Minecraft's ServerBossEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.server.level;

public class ServerBossEvent {
}
