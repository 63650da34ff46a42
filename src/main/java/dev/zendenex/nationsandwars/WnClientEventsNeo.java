/*
 * Resets client-side mod state through WnClientEvents.onLogout when the local player disconnects,
 * with subscribers registered for the client dist only.
 */
package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.client.WnClientEvents;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Client-side event subscribers. */
@EventBusSubscriber(modid = "nationsandwars", value = Dist.CLIENT)
public final class WnClientEventsNeo {

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only a player whose level is client-side triggers the reset.
        if (event.getEntity().level().isClientSide()) WnClientEvents.onLogout();
    }

    /**
     * Covers disconnects seen from the client's network connection as well.
     */
    @SubscribeEvent
    public static void onClientLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        WnClientEvents.onLogout();
    }
}
