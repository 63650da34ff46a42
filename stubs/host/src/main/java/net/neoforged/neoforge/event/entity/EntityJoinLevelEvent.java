// Stand-in for NeoForge's EntityJoinLevelEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent {
}
