/*
 * Sets up the client side. It registers the client event handlers and the map-icon and team-screen
 * integrations, then wires the server-to-client packet that opens the banner painter screen.
 */
package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.client.WnClientEvents;
import dev.zendenex.nationsandwars.client.screen.BannerPainterScreen;
import dev.zendenex.nationsandwars.integration.ftb.FtbMapIcons;
import dev.zendenex.nationsandwars.integration.ftb.FtbTeamScreenSync;
import dev.zendenex.nationsandwars.network.BannerPackets;
import dev.zendenex.nationsandwars.network.WnNetworkIO;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;

/**
 * Client-side registration.
 */
public final class WnClientSetupNeo {

    public static void register(IEventBus modBus) {
        WnClientEvents.register();
        FtbMapIcons.register();
        FtbTeamScreenSync.register();

        // The OPEN payload's body is ignored; it just opens the banner painter on the client thread.
        WnNetworkIO.registerS2CReceiver(BannerPackets.OPEN_ID, buf ->
                Minecraft.getInstance().execute(() ->
                        Minecraft.getInstance().setScreen(new BannerPainterScreen(null))));
    }
}
