// Stand-in for NeoForge's IEventBus (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.bus.api;

import java.util.function.Consumer;

/** An event bus: listeners are kept in priority order and called by {@link #post}. */
public interface IEventBus {
    /** Adds a listener; its event type is found when events are posted. */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> listener);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener);

    /** Registers the @SubscribeEvent methods of an object (instance methods) or of a Class (static methods). */
    void register(Object target);

    /** Calls the listeners of the event's type, in priority order; returns the event. */
    <T extends Event> T post(T event);
}
