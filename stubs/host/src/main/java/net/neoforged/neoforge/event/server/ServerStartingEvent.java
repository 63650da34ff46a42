// Stand-in for NeoForge's ServerStartingEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.server;

public class ServerStartingEvent {
}
