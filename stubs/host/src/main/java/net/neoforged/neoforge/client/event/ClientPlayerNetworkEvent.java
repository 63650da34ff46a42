// Stand-in for NeoForge's ClientPlayerNetworkEvent (the host, not shipped with the mod): the client's logout.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {

    /** Fired on the client when its player leaves a server or world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
