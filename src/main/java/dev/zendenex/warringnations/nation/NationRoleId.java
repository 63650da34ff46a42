/*
 * Typed, non-null UUID identifier for a role. random makes a fresh one, and toString shows the
 * bare UUID.
 */
package dev.zendenex.warringnations.nation;

import java.util.Objects;
import java.util.UUID;

public record NationRoleId(UUID value) {
    public NationRoleId {
        Objects.requireNonNull(value);
    }

    public static NationRoleId random() {
        return new NationRoleId(UUID.randomUUID());
    }

    public static NationRoleId of(UUID value) {
        return new NationRoleId(value);
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
