/*
 * Wraps a non-null UUID as a governance-entity id, where random mints a fresh one and toString
 * yields the bare UUID text.
 */
package dev.zendenex.warringnations.gov;

import java.util.Objects;
import java.util.UUID;

/** Strongly-typed id for a governance entity. */
public record GovEntityId(UUID value) {
    public GovEntityId {
        Objects.requireNonNull(value, "value");
    }

    public static GovEntityId random() {
        return new GovEntityId(UUID.randomUUID());
    }

    public static GovEntityId of(UUID uuid) {
        return new GovEntityId(uuid);
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
