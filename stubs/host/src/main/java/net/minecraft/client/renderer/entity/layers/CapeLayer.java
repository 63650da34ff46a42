// Stand-in for Minecraft's CapeLayer (the host, not shipped with the mod): the player's cape layer over its model
// (the vanilla cape draws nothing here); Warring Nations' cape mixin targets render.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;

public class CapeLayer {
    private final PlayerModel<AbstractClientPlayer> parentModel;

    public CapeLayer(PlayerModel<AbstractClientPlayer> parentModel) {
        this.parentModel = parentModel;
    }

    public PlayerModel<AbstractClientPlayer> getParentModel() {
        return parentModel;
    }

    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
    }
}
