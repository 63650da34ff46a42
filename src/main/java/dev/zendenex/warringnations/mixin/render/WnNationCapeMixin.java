/*
 * Replaces the vanilla cape for players whose nation cape applies. The nation is looked up from
 * WnClientState using the player's UUID and the two cape settings in WnClientConfigState. The
 * vanilla render is cancelled before the visibility, elytra and texture checks run. The cape is
 * then drawn with the nation texture on the parent player model's cloak part.
 */
package dev.zendenex.warringnations.mixin.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zendenex.warringnations.client.render.WnNationCapeRules;
import dev.zendenex.warringnations.client.render.WnNationCapeTextures;
import dev.zendenex.warringnations.network.WnClientConfigState;
import dev.zendenex.warringnations.network.WnClientState;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.CapeLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Renders a nation cape for players that {@link WnNationCapeRules} assigns
 * one to. When a nation cape applies, the vanilla cape render is cancelled
 * and the cape is drawn here with the nation's texture, using the same
 * sway math as {@link CapeLayer#render}; otherwise vanilla runs unchanged.
 */
@Mixin(CapeLayer.class)
public abstract class WnNationCapeMixin {

    /**
     * Injected at HEAD, so a cancel here skips the whole vanilla body.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void wn$renderNationCape(final PoseStack pose, final MultiBufferSource buf,
                                     final int light, final AbstractClientPlayer player,
                                     final float limbSwing, final float limbSwingAmount,
                                     final float partialTick, final float ageInTicks,
                                     final float netHeadYaw, final float headPitch, final CallbackInfo ci) {
        // An empty Optional from the rules becomes null, so a single null check picks vanilla or
        // nation rendering.
        var nationEntry = WnNationCapeRules.capeNationFor(WnClientState.get(), player.getUUID(),
                        WnClientConfigState.nationCapesEnabled(), WnClientConfigState.nationCapesWarOnly())
                .orElse(null);
        if (nationEntry == null) return; // nothing to add; let vanilla run unchanged

        // Cancelling before the checks below means an invisible player, an elytra wearer or a
        // missing texture shows no cape at all, not the vanilla one.
        ci.cancel(); // the nation cape replaces the vanilla one

        if (player.isInvisible()) return;
        if (player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)) return; // no cape while wearing an elytra

        final ResourceLocation tex = WnNationCapeTextures.capeTextureFor(nationEntry);
        if (tex == null) return; // no texture available; no cape this frame

        // Every early return happens before this push, so each push is matched by the pop at the
        // end.
        pose.pushPose();
        pose.translate(0.0F, 0.0F, 0.125F);
        // x, y and z are the lag of the cloak position behind the player, with both positions
        // blended by partialTick between the previous and current tick.
        double x = Mth.lerp(partialTick, player.xCloakO, player.xCloak) - Mth.lerp(partialTick, player.xo, player.getX());
        double y = Mth.lerp(partialTick, player.yCloakO, player.yCloak) - Mth.lerp(partialTick, player.yo, player.getY());
        double z = Mth.lerp(partialTick, player.zCloakO, player.zCloak) - Mth.lerp(partialTick, player.zo, player.getZ());
        // rotLerp blends across the ±180 wrap, so a yaw going from 179 to -179 moves 2 degrees
        // instead of 358.
        float yRot = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        // The factor converts degrees to radians, and (dx, dz) is a unit vector from the body yaw.
        double dx = Mth.sin(yRot * 0.017453292F);
        double dz = -Mth.cos(yRot * 0.017453292F);
        // Vertical lag times 10 gives the lift: y = 1.0 gives 10, and the result is kept within -6
        // to 32.
        float f2 = Mth.clamp((float) y * 10.0F, -6.0F, 32.0F);
        // Lag along (dx, dz) times 100 gives the swing: a projection of 0.5 gives 50, kept within
        // 0 to 150.
        float f3 = Mth.clamp((float) (x * dx + z * dz) * 100.0F, 0.0F, 150.0F);
        // Sideways lag gives the tilt, kept within ±20.
        float f4 = Mth.clamp((float) (x * dz - z * dx) * 100.0F, -20.0F, 20.0F);
        if (f3 < 0.0F) f3 = 0.0F;
        float bob = Mth.lerp(partialTick, player.oBob, player.bob);
        // Walking adds a bob of up to ±32 times the interpolated bob amount.
        f2 += Mth.sin(Mth.lerp(partialTick, player.walkDistO, player.walkDist) * 6.0F) * 32.0F * bob;
        if (player.isCrouching()) f2 += 25.0F;
        // For example, f3 = 50 and f2 = 10 give an X rotation of 6 + 25 + 10 = 41 degrees.
        pose.mulPose(Axis.XP.rotationDegrees(6.0F + f3 / 2.0F + f2));
        pose.mulPose(Axis.ZP.rotationDegrees(f4 / 2.0F));
        // The Y rotation of 180 degrees turns the cloak to face backward, offset by half the tilt.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - f4 / 2.0F));

        // A translucent entity render type is used with the nation texture.
        VertexConsumer builder = buf.getBuffer(RenderType.entityTranslucent(tex));
        ((PlayerModel<?>) (Object) ((CapeLayer) (Object) this).getParentModel())
                .renderCloak(pose, builder, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }
}
