// Stand-in for NeoForge's EventPriority (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.bus.api;

/** Listener order: HIGHEST runs first, LOWEST last. */
public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
