// Stand-in for Minecraft's BannerBlock (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.Property;

/** A standing banner. */
public class BannerBlock extends AbstractBannerBlock {
    public static final Property<Integer> ROTATION = new Property<>("rotation");

    public BannerBlock(Properties properties) {
        super(properties);
    }
}
