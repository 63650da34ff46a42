// Stand-in for Minecraft's Material (the host, not shipped with the mod): a texture in an atlas, bound for drawing.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public class Material {
    private final ResourceLocation atlas;
    private final ResourceLocation texture;

    public Material(ResourceLocation atlas, ResourceLocation texture) {
        this.atlas = atlas;
        this.texture = texture;
    }

    public VertexConsumer buffer(MultiBufferSource buffer, Function<ResourceLocation, RenderType> renderType) {
        return buffer.getBuffer(renderType.apply(atlas));
    }

    @Override
    public String toString() {
        return atlas + ":" + texture;
    }
}
