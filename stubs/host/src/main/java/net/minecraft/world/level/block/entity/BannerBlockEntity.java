// Stand-in for Minecraft's BannerBlockEntity (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A placed banner and its pattern layers. */
public class BannerBlockEntity extends BlockEntity {
    private final BannerPatternLayers patterns;

    public BannerBlockEntity(Level level, BlockPos pos, BlockState state, BannerPatternLayers patterns) {
        super(level, pos, state);
        this.patterns = patterns;
    }

    public BannerPatternLayers getPatterns() {
        return patterns;
    }
}
