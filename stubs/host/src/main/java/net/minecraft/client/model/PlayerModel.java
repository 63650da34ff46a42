// Stand-in for Minecraft's PlayerModel (the host, not shipped with the mod): the player model's cloak (not drawn here).
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> {
    public void renderCloak(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
    }
}
