package dev.zendenex.warringnations.api;

import java.util.List;
import java.util.function.Consumer;

/**
 * Delivery bus for {@link DomainEvent}s.
 *
 * <p>Subscribe by event class ({@link #subscribe}) or to the whole stream
 * ({@link #subscribeAny}).
 */
public interface DomainEventBus {

    /**
     * Subscribe to events of type {@code eventType}.
     *
     * @param eventType {@link DomainEvent} class to match
     * @param listener  callback invoked on each matching publish
     * @param <E>       event type
     */
    <E extends DomainEvent> void subscribe(Class<E> eventType, Consumer<E> listener);

    /**
     * Subscribe to every published event regardless of type.
     *
     * @param listener callback invoked for each published event
     */
    void subscribeAny(Consumer<DomainEvent> listener);

    /**
     * Deliver one event to the registered subscribers.
     */
    void publish(DomainEvent event);

    /**
     * Deliver a batch of events.
     */
    void publishAll(List<? extends DomainEvent> events);
}
