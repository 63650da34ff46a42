// Stand-in for Minecraft's BannerRenderer (the host, not shipped with the mod): the vanilla banner renderer
// (draws nothing here).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BannerBlockEntity;

public class BannerRenderer implements BlockEntityRenderer<BannerBlockEntity> {

    public BannerRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(BannerBlockEntity banner, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight, int packedOverlay) {
    }
}
