// Stand-in for Minecraft's WallBannerBlock (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

/** A banner on a wall. */
public class WallBannerBlock extends AbstractBannerBlock {
    public static final Property<Direction> FACING = new Property<>("facing");

    public WallBannerBlock(Properties properties) {
        super(properties);
    }
}
