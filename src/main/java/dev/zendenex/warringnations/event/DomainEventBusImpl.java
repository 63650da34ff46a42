/*
 * Routes domain events to subscribers on the calling thread. subscribe keeps handlers in a map
 * keyed by exact event class, and subscribeAny appends to a catch-all list. publish runs the list
 * for the event's runtime class, then the catch-all list. Each stored list is immutable and is
 * replaced, never edited, when a handler is added.
 */
package dev.zendenex.warringnations.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Synchronous in-process bus. Dispatch order: exact-type subscribers (registration
 * order), then {@link #subscribeAny} subscribers (registration order). A throwing
 * subscriber is logged and swallowed; it never blocks or cancels other subscribers.
 *
 * <p>The {@code anyHandlers} list is rebuilt on subscribe so dispatch
 * iteration never mutates.</p>
 */
public final class DomainEventBusImpl implements dev.zendenex.warringnations.api.DomainEventBus {

    private static final Logger LOGGER = LoggerFactory.getLogger(DomainEventBusImpl.class);

    /**
     * Lookup is by getClass(), so a handler registered for a supertype or interface is not called
     * for events of its subclasses.
     */
    private final Map<Class<?>, List<Consumer<dev.zendenex.warringnations.api.DomainEvent>>> handlers = new HashMap<>();
    private volatile List<Consumer<dev.zendenex.warringnations.api.DomainEvent>> anyHandlers = List.of();

    @SuppressWarnings("unchecked")
    @Override
    public <E extends dev.zendenex.warringnations.api.DomainEvent> void subscribe(Class<E> eventType, Consumer<E> handler) {
        // The unchecked cast holds because a handler in this map is only given events whose class
        // equals eventType.
        Consumer<dev.zendenex.warringnations.api.DomainEvent> bridged = (Consumer<dev.zendenex.warringnations.api.DomainEvent>) handler;
        // A new type gets a one-element list; otherwise a fresh immutable copy is made with the
        // handler appended. A handler registered twice runs twice.
        handlers.merge(eventType, List.of(bridged), (existing, added) -> {
            List<Consumer<dev.zendenex.warringnations.api.DomainEvent>> merged = new ArrayList<>(existing);
            merged.addAll(added);
            return List.copyOf(merged);
        });
    }

    @Override
    public void subscribeAny(Consumer<dev.zendenex.warringnations.api.DomainEvent> handler) {
        List<Consumer<dev.zendenex.warringnations.api.DomainEvent>> next = new ArrayList<>(anyHandlers);
        next.add(handler);
        anyHandlers = List.copyOf(next);
    }

    @Override
    public void publish(dev.zendenex.warringnations.api.DomainEvent event) {
        // get returns null when the type has no subscribers, which dispatch treats as nothing to
        // do.
        dispatch(handlers.get(event.getClass()), event);
        dispatch(anyHandlers, event);
    }

    private void dispatch(List<Consumer<dev.zendenex.warringnations.api.DomainEvent>> subscribers,
                          dev.zendenex.warringnations.api.DomainEvent event) {
        if (subscribers == null) {
            return;
        }
        for (Consumer<dev.zendenex.warringnations.api.DomainEvent> subscriber : subscribers) {
            try {
                subscriber.accept(event);
            } catch (Exception e) {
                // Only Exception is caught; an Error still propagates and stops the remaining
                // subscribers and any publishAll loop.
                LOGGER.error("Subscriber threw for event {}", event.getClass().getSimpleName(), e);
            }
        }
    }

    @Override
    public void publishAll(List<? extends dev.zendenex.warringnations.api.DomainEvent> events) {
        for (dev.zendenex.warringnations.api.DomainEvent event : events) {
            // An event published from inside a subscriber is dispatched at once, nested, before
            // this loop moves on.
            publish(event);
        }
    }

    /** Clears all subscribers. */
    public void clear() {
        handlers.clear();
        anyHandlers = List.of();
    }
}
