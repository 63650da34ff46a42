// Stand-in for Minecraft's PistonStructureResolver (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block.piston;

import java.util.List;

import net.minecraft.core.BlockPos;

/** The blocks a piston move pushes and destroys. */
public class PistonStructureResolver {
    private final List<BlockPos> toPush;
    private final List<BlockPos> toDestroy;

    public PistonStructureResolver(List<BlockPos> toPush, List<BlockPos> toDestroy) {
        this.toPush = toPush;
        this.toDestroy = toDestroy;
    }

    public List<BlockPos> getToPush() {
        return toPush;
    }

    public List<BlockPos> getToDestroy() {
        return toDestroy;
    }
}
