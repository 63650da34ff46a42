package dev.zendenex.warringnations.registry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A thread-safe (copy-on-write) name-keyed registry of handlers.
 * Reads are lock-free; writes rebuild an immutable snapshot.
 */
public final class NamedHandlerRegistry<V> {

    private volatile Map<String, V> handlers = Map.of();

    /** Register (or replace) the handler under {@code name}. */
    public void register(String name, V handler) {
        // Readers keep whichever snapshot they already hold. The new map is published by the
        // single volatile write below.
        Map<String, V> copy = new LinkedHashMap<>(handlers);
        copy.put(name, handler);
        // Map.copyOf throws NullPointerException on a null name or handler, so neither can be
        // stored.
        handlers = Map.copyOf(copy);
    }

    /** The handler registered under {@code name}, or empty if none. */
    public Optional<V> get(String name) {
        return Optional.ofNullable(handlers.get(name));
    }

    /** Drop every handler. */
    public void reset() {
        handlers = Map.of();
    }
}
