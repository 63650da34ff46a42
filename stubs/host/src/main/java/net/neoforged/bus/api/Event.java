// Stand-in for NeoForge's Event (the host, not shipped with the mod): base of every event posted on an IEventBus.
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
