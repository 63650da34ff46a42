package dev.zendenex.warringnations.api;

/**
 * A typed, in-process domain event carried on a {@link DomainEventBus}.
 */
public interface DomainEvent {
}
