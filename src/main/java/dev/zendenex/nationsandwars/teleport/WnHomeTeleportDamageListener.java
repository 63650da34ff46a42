/*
 * Cancels a player's pending home teleport when they take real damage. It listens for the
 * post-damage living entity event on the event bus and hands server players to
 * HomeTeleportService.cancelForDamage.
 */
package dev.zendenex.nationsandwars.teleport;

import dev.zendenex.nationsandwars.WnWorldState;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public final class WnHomeTeleportDamageListener {

    /**
     * The supplier is queried on every event. A null world state, when none is available, makes
     * the event a no-op.
     */
    private final Supplier<WnWorldState> state;
    private final HomeTeleportService service;

    public WnHomeTeleportDamageListener(Supplier<WnWorldState> state, HomeTeleportService service) {
        this.state = state;
        this.service = service;
    }

    @SubscribeEvent
    public void onLivingDamagePost(LivingDamageEvent.Post event) {
        // Damage that ends at zero or below, such as fully absorbed hits, does not cancel a
        // teleport.
        if (event.getNewDamage() <= 0f) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        WnWorldState wnState = state.get();
        if (wnState == null) {
            return;
        }
        service.cancelForDamage(wnState, player);
    }
}
