// Stand-in for Minecraft's BlockPos (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** An immutable block position. */
public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockPos containing(Vec3 pos) {
        return new BlockPos((int) Math.floor(pos.x), (int) Math.floor(pos.y), (int) Math.floor(pos.z));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos above() {
        return new BlockPos(x, y + 1, z);
    }

    public BlockPos below() {
        return new BlockPos(x, y - 1, z);
    }

    /**
     * Only another BlockPos can be equal here, because this class does not extend Vec3i; the
     * game's BlockPos inherits Vec3i equality, so a Vec3i with the same coordinates matches as
     * well.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos other && other.x == x && other.y == y && other.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
