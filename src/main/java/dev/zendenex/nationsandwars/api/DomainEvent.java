/*
 * Marker type with no methods, implemented by whatever the domain event bus carries.
 */
package dev.zendenex.nationsandwars.api;

public interface DomainEvent {}
