// Stand-in for NeoForge's EntityRenderersEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.client.event;

public class EntityRenderersEvent {
}
