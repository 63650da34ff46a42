// Stand-in for Minecraft's BlockEntity (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Data attached to a placed block: its level, position and state. */
public abstract class BlockEntity {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;

    protected BlockEntity(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public BlockState getBlockState() {
        return state;
    }
}
