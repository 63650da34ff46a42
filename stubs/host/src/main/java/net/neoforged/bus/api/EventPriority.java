// Stand-in for NeoForge's EventPriority (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.bus.api;

public enum EventPriority {
}
