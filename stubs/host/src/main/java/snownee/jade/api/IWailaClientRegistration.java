// Stand-in for Jade's IWailaClientRegistration (the host, not shipped with the mod): only what Warring Nations calls.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass);
}
