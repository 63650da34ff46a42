/*
 * Wraps a UUID as a nation identifier and rejects null with NullPointerException at construction;
 * toString prints the bare UUID rather than the record form.
 */
package dev.zendenex.warringnations.nation;

import java.util.Objects;
import java.util.UUID;

public record NationId(UUID value) {

    public NationId {
        Objects.requireNonNull(value);
    }

    public static NationId random() {
        return new NationId(UUID.randomUUID());
    }

    public static NationId of(UUID value) {
        return new NationId(value);
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
