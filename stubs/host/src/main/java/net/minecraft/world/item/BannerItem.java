// Stand-in for Minecraft's BannerItem (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BannerItem extends BlockItem {
    public BannerItem(Block block, Properties properties) {
        super(block, properties);
    }
}
