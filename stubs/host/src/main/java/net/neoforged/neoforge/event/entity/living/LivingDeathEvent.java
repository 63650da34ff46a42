// Stand-in for NeoForge's LivingDeathEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent {
}
