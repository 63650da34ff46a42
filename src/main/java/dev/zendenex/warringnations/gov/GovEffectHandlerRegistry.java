/*
 * Process-wide lookup of GovEffect handlers by name, where every static method forwards to one
 * shared NamedHandlerRegistry, so registrations are seen by all callers until reset is called.
 */
package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.registry.NamedHandlerRegistry;

import java.util.Optional;

/**
 * Registry of named {@link GovEffect} handlers.
 */
public final class GovEffectHandlerRegistry {
    private static final NamedHandlerRegistry<GovEffect> DELEGATE = new NamedHandlerRegistry<>();

    private GovEffectHandlerRegistry() {}

    /** Registers a handler under its name. */
    public static void register(String name, GovEffect effect) {
        DELEGATE.register(name, effect);
    }

    public static Optional<GovEffect> get(String name) {
        return DELEGATE.get(name);
    }

    public static void reset() {
        DELEGATE.reset();
    }
}
