// Stand-in for Minecraft's EntityRenderer (the host, not shipped with the mod): draws an entity's name tag
// (nothing is drawn here); Warring Nations' nametag mixin targets renderNameTag.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource buffer,
                                 int packedLight, float partialTick) {
    }
}
