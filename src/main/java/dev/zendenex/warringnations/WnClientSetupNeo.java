/*
 * Wires client-only features at mod setup: registers client event handlers and the map and team
 * integrations, opens the banner painter screen when the open packet arrives, and registers the
 * custom banner block renderer.
 */
package dev.zendenex.warringnations;

import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.client.WnClientEvents;
import dev.zendenex.warringnations.client.render.WnBannerBlockRenderer;
import dev.zendenex.warringnations.client.screen.BannerPainterScreen;
import dev.zendenex.warringnations.config.WnServerConfig;
import dev.zendenex.warringnations.integration.ftb.FtbMapIcons;
import dev.zendenex.warringnations.integration.ftb.FtbTeamScreenSync;
import dev.zendenex.warringnations.integration.xaero.WnXaeroWaypoints;
import dev.zendenex.warringnations.network.BannerPackets;
import dev.zendenex.warringnations.network.WnNetworkIO;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** NeoForge client-only setup. */
public final class WnClientSetupNeo {

    public static void register(IEventBus bus) {
        WnClientEvents.register();
        FtbMapIcons.register();
        FtbTeamScreenSync.register();
        WnXaeroWaypoints.register();

        // The packet body is not read, because the open request alone is enough. The screen change
        // is queued with Minecraft.execute so that it runs on the client main thread.
        WnNetworkIO.registerS2CReceiver(BannerPackets.OPEN_ID, bs -> Minecraft.getInstance().execute(() ->
            Minecraft.getInstance().setScreen(new BannerPainterScreen(null))));

        // The config object is fetched once here. The renderer gets a method reference bound to
        // it, so it reads the current flag each time it calls it, not a value copied now.
        final WnGameplayConfig cfg = WnServerConfig.get();
        // Binds WnBannerBlockRenderer to the vanilla banner block entity type when the renderer
        // registration event fires on the given bus.
        bus.addListener((EntityRenderersEvent.RegisterRenderers event) ->
            event.registerBlockEntityRenderer(BlockEntityType.BANNER,
                ctx -> new WnBannerBlockRenderer(ctx, cfg::nationBannerWorldPresenceEnabled)));
    }
}
