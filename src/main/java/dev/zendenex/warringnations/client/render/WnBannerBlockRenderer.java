package dev.zendenex.warringnations.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zendenex.warringnations.network.WnClientState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BannerRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.phys.AABB;

/**
 * Renders every banner block with the plain vanilla banner renderer, except banners standing on nation land
 * that carry no pattern layers - those get the owning nation's custom flag instead. Banners with patterns
 * are always vanilla, and the whole override is gated behind the {@code enabled} supplier.
 *
 * <p>Flag-banner rendering follows vanilla's {@code BannerRenderer}: the same baked banner model parts
 * (flag, pole, bar) are used, with the flag drawn from a 64x64 texture built by {@link WnBannerFlagAtlas}.
 */
public final class WnBannerBlockRenderer implements BlockEntityRenderer<BannerBlockEntity> {

    private final BannerRenderer vanilla;            // used only for vanilla banners
    private final ModelPart flag;                    // "flag" child of the baked banner layer
    private final ModelPart pole;                    // standing-banner pole
    private final ModelPart bar;                     // banner top bar
    private final BooleanSupplier enabled;

    /** uuid -> cached atlas id, cleared whenever a new client-state snapshot arrives. */
    private final Map<UUID, ResourceLocation> textureCache = new HashMap<>();
    /**
     * The snapshot the cache was filled from. It is compared by identity, so any new state object
     * empties the cache.
     */
    private WnClientState cacheState;

    public WnBannerBlockRenderer(BlockEntityRendererProvider.Context context,
                                 BooleanSupplier enabled) {
        this.vanilla = new BannerRenderer(context);
        ModelPart banner = context.bakeLayer(ModelLayers.BANNER);
        this.flag = banner.getChild("flag");
        this.pole = banner.getChild("pole");
        this.bar = banner.getChild("bar");
        this.enabled = enabled;
    }

    @Override
    public void render(BannerBlockEntity be, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // Pattern, land, ownership and design checks all happen in nationFlagTexture; null there
        // means vanilla draws the banner.
        ResourceLocation flagTexture = this.enabled.getAsBoolean() ? nationFlagTexture(be) : null;
        if (flagTexture == null) {
            this.vanilla.render(be, partialTick, poseStack, buffer, packedLight, packedOverlay);
            return;
        }

        // Non-null here, because nationFlagTexture returns null for a banner with no level.
        Level level = be.getLevel();
        BlockState state = be.getBlockState();

        poseStack.pushPose();
        if (state.getBlock() instanceof BannerBlock) {
            // Standing banner: rotation is a 0-15 segment index, turned the same way as vanilla.
            poseStack.translate(0.5F, 0.5F, 0.5F);
            poseStack.mulPose(Axis.YP.rotationDegrees(
                    -RotationSegment.convertToDegrees(state.getValue(BannerBlock.ROTATION))));
            // The pole part is shared by all banners, so its visibility must be set on every
            // render, in both branches.
            this.pole.visible = true;
        } else {
            // Wall banner: turn to the facing and inset the flag against the wall.
            poseStack.translate(0.5F, -0.16666667F, 0.5F);
            poseStack.mulPose(Axis.YP.rotationDegrees(-state.getValue(WallBannerBlock.FACING).toYRot()));
            poseStack.translate(0.0F, -0.3125F, -0.4375F);
            this.pole.visible = false;
        }

        // ── Pole + top bar from the banner model ──────────────────────────────────────────────
        poseStack.pushPose();
        // Scaling by two thirds with y and z negated turns model space into block space; the flag
        // below is drawn under this same transform.
        poseStack.scale(0.6666667F, -0.6666667F, -0.6666667F);
        VertexConsumer plateConsumer = ModelBakery.BANNER_BASE.buffer(buffer, RenderType::entitySolid);
        this.pole.render(poseStack, plateConsumer, packedLight, packedOverlay);
        this.bar.render(poseStack, plateConsumer, packedLight, packedOverlay);

        // ── Flag with vanilla-style wave ──────────────────────────────────────────────────────
        BlockPos pos = be.getBlockPos();
        // floorMod keeps the phase in 0..99 even for negative coordinates; the position mix
        // staggers neighbouring banners so they do not wave in sync.
        float ageInTicks = Math.floorMod(pos.getX() * 7 + pos.getY() * 9 + pos.getZ() * 13
                + level.getGameTime(), 100L) + partialTick;
        // Swings between -0.0225 and -0.0025, then is scaled by pi into a small x rotation in
        // radians.
        float waveA = -0.0125F + 0.01F * Mth.cos(Mth.TWO_PI * (ageInTicks / 100.0F));
        this.flag.xRot = (float) Math.PI * waveA;
        // The part is shared, so the offset is reset every frame rather than trusting whatever a
        // previous render left.
        this.flag.y = -32.0F;
        // Cutout with no culling, so the atlas's transparent texels are dropped and the back face
        // is drawn.
        VertexConsumer flagConsumer = buffer.getBuffer(RenderType.entityCutoutNoCull(flagTexture));
        this.flag.render(poseStack, flagConsumer, packedLight, packedOverlay);
        // Pops the scaled pose; the next pop balances the outer push, leaving the stack as it was
        // received.
        poseStack.popPose();

        poseStack.popPose();
    }

    /** Covers the banner's block and the one the flag reaches into: above for standing, below for wall banners. */
    @Override
    public AABB getRenderBoundingBox(BannerBlockEntity be) {
        BlockPos pos = be.getBlockPos();
        return AABB.encapsulatingFullBlocks(pos,
                be.getBlockState().getBlock() instanceof BannerBlock ? pos.above() : pos.below());
    }

    // ── Textures ───────────────────────────────────────────────────────────────────────────────

    private ResourceLocation nationFlagTexture(BannerBlockEntity be) {
        // A banner with pattern layers is player-authored - never paint over it.
        if (!be.getPatterns().layers().isEmpty()) {
            return null;
        }
        Level level = be.getLevel();
        if (level == null) {
            return null;
        }
        WnClientState state = WnClientState.get();
        BlockPos pos = be.getBlockPos();
        // Shifting by 4 gives floor-divided chunk coordinates, e.g. x = -1 maps to chunk -1 and x
        // = 17 to chunk 1.
        UUID nation = state.ownerAt(level.dimension().location().toString(),
                pos.getX() >> 4, pos.getZ() >> 4).orElse(null);
        if (nation == null) {
            return null;
        }
        if (state != this.cacheState) { // new sync received - drop stale textures
            this.textureCache.clear();
            this.cacheState = state;
        } else if (this.textureCache.containsKey(nation)) {
            return this.textureCache.get(nation);
        }
        // The synced 16x32 design, remapped onto the flag atlas. Null for a
        // claimed nation with no design yet - that falls back to vanilla.
        int[] atlas = WnBannerFlagAtlas.toFlagAtlas(state.nationById(nation)
                .map(WnClientState.NationEntry::customBanner).orElse(null));
        ResourceLocation id = atlas == null
                ? null : WnBannerRenderer.textureFor(nation + "_flag", atlas,
                WnBannerFlagAtlas.ATLAS_SIZE, WnBannerFlagAtlas.ATLAS_SIZE);
        // A null id is cached too, so a nation without a design is not rebuilt every frame until
        // the next sync.
        this.textureCache.put(nation, id);
        return id;
    }
}
