package dev.zendenex.warringnations.claim;

import java.util.Objects;

/**
 * A single claimed chunk: a dimension plus chunk coordinates.
 */
public record ClaimKey(String dimension, int chunkX, int chunkZ) {
    public ClaimKey {
        // A null dimension fails at construction; chunkX and chunkZ may be any int, including
        // negatives.
        Objects.requireNonNull(dimension);
    }

    public static ClaimKey of(String dimension, int chunkX, int chunkZ) {
        return new ClaimKey(dimension, chunkX, chunkZ);
    }
}
