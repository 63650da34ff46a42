// Stand-in for NeoForge's ServerStartingEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Posted on the game bus when the server starts (its worlds exist). */
public class ServerStartingEvent extends Event {
    private final MinecraftServer server;

    public ServerStartingEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
