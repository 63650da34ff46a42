// Stand-in for NeoForge's BlockEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.level;

public class BlockEvent {
}
