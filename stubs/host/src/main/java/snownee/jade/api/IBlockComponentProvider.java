// Stand-in for Jade's IBlockComponentProvider (the host, not shipped with the mod): only what Warring Nations calls.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.config.IPluginConfig;

public interface IBlockComponentProvider {
    ResourceLocation getUid();

    void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);
}
