/*
 * Typed, non-null UUID identifier for a region. random creates a fresh one, and toString prints
 * the bare UUID.
 */
package dev.zendenex.warringnations.nation;

import java.util.Objects;
import java.util.UUID;

public record NationRegionId(UUID value) {
    public NationRegionId {
        Objects.requireNonNull(value);
    }

    public static NationRegionId random() {
        return new NationRegionId(UUID.randomUUID());
    }

    public static NationRegionId of(UUID value) {
        return new NationRegionId(value);
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
