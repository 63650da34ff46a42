/*
 * Forwards client disconnects to WnClientEvents.onLogout from two NeoForge events: the player
 * logged-out event (client levels only) and the client network logging-out event.
 */
package dev.zendenex.warringnations;

import dev.zendenex.warringnations.client.WnClientEvents;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** NeoForge client-side event subscriptions. */
@EventBusSubscriber(modid = "warringnations", value = Dist.CLIENT)
public final class WnClientEventsNeo {

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Skips the event when the player's level is server-side, so the client cleanup runs only
        // for a client-side level.
        if (event.getEntity().level().isClientSide()) {
            WnClientEvents.onLogout();
        }
    }

    @SubscribeEvent
    public static void onClientLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        WnClientEvents.onLogout();
    }
}
