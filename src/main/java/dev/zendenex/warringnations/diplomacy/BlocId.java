package dev.zendenex.warringnations.diplomacy;

import java.util.Objects;
import java.util.UUID;

/**
 * Identifies an {@link AllianceBloc}. UUID-backed; a user-entered name is kept separately as a
 * presentation concern only.
 */
public record BlocId(UUID value) {
    public BlocId {
        // A null UUID is rejected at construction.
        Objects.requireNonNull(value);
    }

    public static BlocId random() {
        return new BlocId(UUID.randomUUID());
    }

    public static BlocId of(UUID value) {
        return new BlocId(value);
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
