// Stand-in for NeoForge's IEventBus (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.bus.api;

public interface IEventBus {
}
