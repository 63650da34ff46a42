// Stand-in for NeoForge's SubscribeEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.bus.api;

public @interface SubscribeEvent {
}
