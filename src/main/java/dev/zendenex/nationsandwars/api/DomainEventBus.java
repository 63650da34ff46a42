/*
 * Contract for publishing domain events and subscribing handlers, either to one event class or to
 * every event.
 */
package dev.zendenex.nationsandwars.api;

import java.util.List;
import java.util.function.Consumer;

public interface DomainEventBus {
    <E extends DomainEvent> void subscribe(Class<E> eventType, Consumer<E> handler);
    void subscribeAny(Consumer<DomainEvent> handler);
    void publish(DomainEvent event);
    void publishAll(List<? extends DomainEvent> events);
}
