package dev.zendenex.warringnations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zendenex.warringnations.client.render.WnBannerBlockRenderer;
import dev.zendenex.warringnations.client.render.WnBannerFlagAtlas;
import dev.zendenex.warringnations.client.render.WnBannerRenderer;
import dev.zendenex.warringnations.client.render.WnNationCapeRules;
import dev.zendenex.warringnations.client.render.WnNationCapeTextures;
import dev.zendenex.warringnations.config.WnServerConfig;
import dev.zendenex.warringnations.mixin.ui.WnNametagColorMixin;
import dev.zendenex.warringnations.network.WnClientConfigState;
import dev.zendenex.warringnations.network.WnClientState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The nation's look in the world, drawn from the synced state by the hooks the render mixins and the
 * banner renderer call: the nametag colour, the nation cape and the nation flag on banners.
 * Avalon (Alice, Carol; colour #3366CC; an approved banner) claims chunk 0, 0; Brega (Bob) has no banner.
 */
class RenderersTest {

    private static ClientTestHost host;
    private static ServerPlayer alice;
    private static ServerPlayer bob;
    private static ServerPlayer carol;
    private static int[] banner;

    @BeforeAll
    static void avalonWithColourBannerAndClaim() throws Exception {
        // Both switches are needed: capes for the cape test, banner world presence for the flag on
        // placed banners.
        host = ClientTestHost.start("[display]\nnationCapesEnabled = true\n"
                + "[immersion]\nnationBannerWorldPresenceEnabled = true\n");
        alice = host.join("Alice");
        bob = host.join("Bob");
        carol = host.join("Carol");
        host.run(alice, "nation create Avalon");
        host.run(bob, "nation create Brega");
        host.console("nation approve Alice");
        host.console("nation approve Bob");
        host.run(alice, "nation invite Carol");
        host.run(carol, "nation accept");
        host.run(alice, "nation color 3366CC");
        // Block (8, 8) lies in chunk 0, 0, so the claim below takes the chunk the banner tests
        // place banners in.
        alice.teleportTo(host.server.overworld(), 8, 64, 8, 0, 0);
        host.run(alice, "claim");
        // The banner painter is a client screen, so Alice must be connected before she opens it.
        host.connect(alice);
        host.run(alice, "nation banner"); // the painter opens; its Save submits the design
        // One client tick lets the painter screen open before its Save button is clicked.
        host.mc.tick();
        host.click("Save");
        host.console("banner approve Avalon");
        // This tick syncs the approved design to the client; without it ownCustomBanner() may not
        // hold the approved banner yet.
        host.tick();
        banner = WnClientState.get().ownCustomBanner();
    }

    /** A player as Alice's client sees it (a client player of its profile). */
    private static AbstractClientPlayer seen(ServerPlayer player) {
        // The client player is built from the server player's profile, so its UUID matches the one
        // the nation records.
        return new LocalPlayer(host.mc.level, player.getGameProfile(), host.mc.player.connection);
    }

    @Test
    void nametagTakesTheNationColourOnlyForTeammates() throws Exception {
        // WnNametagColorMixin's hook on EntityRenderer.renderNameTag, run as its own code.
        Method hook = WnNametagColorMixin.class.getDeclaredMethod("wn$colorTeammateNametag", Component.class, Entity.class);
        // The hook is looked up with getDeclaredMethod, so it needs setAccessible before it can be
        // invoked.
        hook.setAccessible(true);
        // An empty subclass gives the hook an instance to run on.
        WnNametagColorMixin mixin = new WnNametagColorMixin() { };
        Component carolTag = (Component) hook.invoke(mixin, Component.literal("Carol"), seen(carol));
        assertEquals("Carol", carolTag.getString());
        // This is the colour set by "nation color 3366CC".
        assertEquals(0x3366CC, carolTag.getStyle().getColor().getValue());
        Component bobTag = Component.literal("Bob");
        // A non-teammate's tag comes back as the very same instance, untouched.
        assertSame(bobTag, hook.invoke(mixin, bobTag, seen(bob)));
    }

    @Test
    void capeOfANationMemberIsMadeFromTheNationBanner() {
        // What WnNationCapeMixin asks: whose cape, with the synced server switches, and its texture.
        WnClientState state = WnClientState.get();
        boolean enabled = WnClientConfigState.nationCapesEnabled();
        boolean warOnly = WnClientConfigState.nationCapesWarOnly();
        WnClientState.NationEntry avalon = WnNationCapeRules
                .capeNationFor(state, carol.getUUID(), enabled, warOnly).orElseThrow();
        assertEquals("Avalon", avalon.name());
        assertEquals(Optional.empty(), WnNationCapeRules.capeNationFor(state, bob.getUUID(), enabled, warOnly));
        // With the war-only switch on, Carol gets no cape, because Avalon is not at war.
        assertEquals(Optional.empty(), WnNationCapeRules.capeNationFor(state, carol.getUUID(), enabled, true)); // no war

        ResourceLocation id = WnNationCapeTextures.capeTextureFor(avalon);
        DynamicTexture cape = (DynamicTexture) host.mc.getTextureManager().getTexture(id);
        // The front face starts at (1, 1) with the design's top-left pixel; the back face is its mirror at (12, 1).
        int topLeft = WnBannerRenderer.toNativeImageFormat(banner[0]);
        assertEquals(topLeft, cape.getPixels().getPixelRGBA(1, 1));
        // Column 0 of the front face is mirrored onto the last of the 10 back-face columns: 12 + 9
        // = 21.
        assertEquals(topLeft, cape.getPixels().getPixelRGBA(12 + 9, 1));
        // An unchanged design must not register a new texture.
        assertSame(id, WnNationCapeTextures.capeTextureFor(avalon)); // unchanged design: the same texture
    }

    @Test
    void plainBannerOnNationLandFliesTheNationFlag() {
        WnBannerBlockRenderer renderer = new WnBannerBlockRenderer(new BlockEntityRendererProvider.Context(),
                WnServerConfig.get()::nationBannerWorldPresenceEnabled);
        BlockState standing = new BannerBlock(BlockBehaviour.Properties.of()).defaultBlockState()
                .setValue(BannerBlock.ROTATION, 4);
        BannerPatternLayers plain = new BannerPatternLayers(List.of());
        BannerPatternLayers patterned = new BannerPatternLayers(List.of(new BannerPatternLayers.Layer("stripe", "red")));
        UUID avalon = WnClientState.get().ownNationId().orElseThrow();
        // The flag texture id is built from the nation's UUID, so each nation gets its own flag.
        ResourceLocation flag = ResourceLocation.fromNamespaceAndPath("warringnations", "dynamic/banner_" + avalon + "_flag");

        // The order matters: the vanilla base on the pattern atlas is drawn first, then the nation
        // flag as a cutout.
        assertEquals(List.of("entity_solid[minecraft:textures/atlas/banner_patterns.png]",
                RenderType.entityCutoutNoCull(flag).toString()), draw(renderer, new BlockPos(5, 64, 5), standing, plain));
        DynamicTexture texture = (DynamicTexture) host.mc.getTextureManager().getTexture(flag);
        // The flag face at (1, 1) shows design row 2 (rows 0-1 are the pole).
        assertEquals(WnBannerRenderer.toNativeImageFormat(banner[WnBannerFlagAtlas.POLE_ROWS * 16]),
                texture.getPixels().getPixelRGBA(WnBannerFlagAtlas.FLAG_U, WnBannerFlagAtlas.FLAG_V));

        // A patterned banner, or one in the wild, is left to the vanilla renderer (which draws nothing here).
        assertEquals(List.of(), draw(renderer, new BlockPos(5, 64, 5), standing, patterned));
        // Block (40, 40) lies in chunk 2, 2, which no nation claims.
        assertEquals(List.of(), draw(renderer, new BlockPos(40, 64, 40), standing, plain));
    }

    /** Renders one banner and returns the render types the renderer asked buffers for. */
    private static List<String> draw(WnBannerBlockRenderer renderer, BlockPos pos, BlockState state,
                                     BannerPatternLayers patterns) {
        List<String> asked = new ArrayList<>();
        // These buffers only record the name of each render type asked for; the empty
        // VertexConsumer throws the vertices away.
        MultiBufferSource buffers = type -> {
            asked.add(type.toString());
            return new VertexConsumer() { };
        };
        renderer.render(new BannerBlockEntity(host.server.overworld(), pos, state, patterns), 0f, new PoseStack(),
                buffers, 0, 0);
        return asked;
    }
}
