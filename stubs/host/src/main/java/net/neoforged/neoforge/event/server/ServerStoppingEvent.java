// Stand-in for NeoForge's ServerStoppingEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.server;

public class ServerStoppingEvent {
}
