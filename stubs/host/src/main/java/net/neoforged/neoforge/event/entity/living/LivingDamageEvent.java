// Stand-in for NeoForge's LivingDamageEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.entity.living;

public class LivingDamageEvent {
}
