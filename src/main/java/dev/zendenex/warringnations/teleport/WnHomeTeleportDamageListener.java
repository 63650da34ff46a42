package dev.zendenex.warringnations.teleport;

import dev.zendenex.warringnations.WnWorldState;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * NeoForge subscriber that cancels an in-flight home teleport whenever the
 * player takes positive damage.
 *
 * <p>Listens on {@link LivingDamageEvent.Post} so only damage that was actually
 * dealt counts. Only applies to {@link ServerPlayer} targets.
 */
public final class WnHomeTeleportDamageListener {
	private final Supplier<WnWorldState> state;
	private final HomeTeleportService service;

	public WnHomeTeleportDamageListener(Supplier<WnWorldState> state, HomeTeleportService service) {
		this.state = state;
		this.service = service;
	}

	@SubscribeEvent
	public void onLivingDamagePost(LivingDamageEvent.Post event) {
		// Only damage left after reductions counts; a hit reduced to zero leaves the channel
		// running.
		if (event.getNewDamage() <= 0.0F) {
			return;
		}
		LivingEntity entity = event.getEntity();
		if (!(entity instanceof ServerPlayer player)) {
			return;
		}
		WnWorldState s = state.get();
		// The supplier may yield null, and the event is then ignored.
		if (s == null) {
			return;
		}
		service.cancelForDamage(s, player);
	}
}
