package dev.zendenex.nationsandwars.nation;

/**
 * A nation's home location — a block in a dimension. Stored as primitives (dimension id
 * string + block coords) so it serializes cleanly without holding a level reference.
 *
 * @param dimension the dimension id, e.g. {@code minecraft:overworld}
 * @param blockX    the home block's x
 * @param blockY    the home block's y
 * @param blockZ    the home block's z
 */
public record NationHome(String dimension, int blockX, int blockY, int blockZ) {

    /**
     * No validation: the dimension may be null and coordinates are taken as given. Chunk
     * coordinates use an arithmetic shift, so block -1 falls in chunk -1 and block 100 in chunk 6.
     */
    public static NationHome of(String dimension, int blockX, int blockY, int blockZ) {
        return new NationHome(dimension, blockX, blockY, blockZ);
    }

    /** The chunk x containing the home block. */
    public int chunkX() { return blockX >> 4; }

    /** The chunk z containing the home block. */
    public int chunkZ() { return blockZ >> 4; }
}
