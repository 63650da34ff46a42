package dev.zendenex.warringnations.war;

import java.util.Objects;
import java.util.UUID;

/**
 * Stable identifier for a war between two nations.
 */
public record WarId(UUID value) {
    public WarId {
        // A null value is rejected here, so equality and toString can rely on it.
        Objects.requireNonNull(value);
    }

    public static WarId random() {
        return new WarId(UUID.randomUUID());
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
