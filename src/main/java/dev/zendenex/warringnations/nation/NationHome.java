/*
 * Holds the block position of a nation's home in a named dimension. Chunk coordinates come from an
 * arithmetic shift right by 4, which rounds down, so blockX -1 gives chunkX -1 and blockX 31 gives
 * 1.
 */
package dev.zendenex.warringnations.nation;

public record NationHome(String dimension, int blockX, int blockY, int blockZ) {

    public static NationHome of(String dimension, int blockX, int blockY, int blockZ) {
        return new NationHome(dimension, blockX, blockY, blockZ);
    }

    public int chunkX() {
        return blockX >> 4;
    }

    public int chunkZ() {
        return blockZ >> 4;
    }
}
