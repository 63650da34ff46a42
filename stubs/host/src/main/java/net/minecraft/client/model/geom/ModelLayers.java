// Stand-in for Minecraft's ModelLayers (the host, not shipped with the mod): the banner layer.
package net.minecraft.client.model.geom;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation BANNER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("minecraft", "banner"), List.of("flag", "pole", "bar"));
}
