// Stand-in for NeoForge's EventBusSubscriber (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.fml.common;

public @interface EventBusSubscriber {
}
