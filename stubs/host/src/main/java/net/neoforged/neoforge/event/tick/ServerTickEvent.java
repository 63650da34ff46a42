// Stand-in for NeoForge's ServerTickEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
}
