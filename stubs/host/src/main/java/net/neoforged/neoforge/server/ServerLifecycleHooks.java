// Stand-in for NeoForge's ServerLifecycleHooks (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    /** The running server, or null when none runs. */
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Host: sets the running server (null once it stopped). */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
