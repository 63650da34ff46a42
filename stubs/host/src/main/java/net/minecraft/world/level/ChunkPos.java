// Stand-in for Minecraft's ChunkPos (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level;

/** Chunk coordinates (block coordinate >> 4). */
public class ChunkPos {
    public final int x;
    public final int z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }
}
