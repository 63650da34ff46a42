// Stand-in for NeoForge's PlayerEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent {
}
