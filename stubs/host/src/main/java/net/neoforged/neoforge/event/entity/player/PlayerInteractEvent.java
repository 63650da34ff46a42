// Stand-in for NeoForge's PlayerInteractEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent {
}
