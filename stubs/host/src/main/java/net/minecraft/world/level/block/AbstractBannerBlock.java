// Stand-in for Minecraft's AbstractBannerBlock (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block;

public abstract class AbstractBannerBlock extends Block {
    protected AbstractBannerBlock(Properties properties) {
        super(properties);
    }
}
