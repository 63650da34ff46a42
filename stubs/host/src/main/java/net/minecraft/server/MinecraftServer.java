// Stand-in for Minecraft's MinecraftServer (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.server;

public class MinecraftServer {
}
