package dev.zendenex.nationsandwars.nation;

import java.util.Objects;
import java.util.UUID;

/**
 * Strongly-typed identifier for a {@link Nation}. Wraps a UUID so the type system
 * can distinguish a nation id from a generic UUID (e.g. a player id).
 */
public record NationId(UUID value) {

    /**
     * A null UUID is rejected, so every id has a value.
     */
    public NationId {
        Objects.requireNonNull(value);
    }

    public static NationId random() {
        return new NationId(UUID.randomUUID());
    }

    public static NationId of(UUID uuid) {
        return new NationId(uuid);
    }

    @Override
    public String toString() {
        // Prints the bare UUID with no type name, matching the UUID's own text.
        return value.toString();
    }
}
