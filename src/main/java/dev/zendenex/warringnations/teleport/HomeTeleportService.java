package dev.zendenex.warringnations.teleport;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.nation.NationHome;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * MC-facing driver on top of {@link HomeTeleportChannel}.
 *
 * <p>The pure channel decides who is in flight, when they are due, and when
 * they have moved too far. This service is the bridge to {@link MinecraftServer}:
 * it resolves dimension IDs to {@link ServerLevel}s, calls
 * {@link ServerPlayer#teleportTo(ServerLevel, double, double, double, float, float)}
 * on completion, sends action-bar countdowns once per second, and clears
 * channels on damage. Channel cancellation on movement happens in
 * {@link #tick(MinecraftServer, WnWorldState)} below; channel cancellation
 * on damage goes through {@link WnHomeTeleportDamageListener}.
 */
public final class HomeTeleportService {
	private static final int COUNTDOWN_REFRESH_INTERVAL_TICKS = 20;

	public static Optional<ServerLevel> resolveLevel(MinecraftServer server, NationHome home) {
		// tryParse gives null for a malformed dimension string, which is reported as no level
		// instead of throwing.
		ResourceLocation loc = ResourceLocation.tryParse(home.dimension());
		if (loc == null) {
			return Optional.empty();
		}
		ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, loc);
		// getLevel is null when no level is registered for the key.
		return Optional.ofNullable(server.getLevel(key));
	}

	/**
	 * Advances in-flight teleports by one tick:
	 *
	 * <ul>
	 *   <li>Cancels any channel whose player has moved beyond the threshold or is offline.</li>
	 *   <li>Completes a channel that has elapsed and teleports the player to the banked home.</li>
	 *   <li>Sends an action-bar countdown message once per second for active channels.</li>
	 * </ul>
	 *
	 * Damage-driven cancellation is handled separately via
	 * {@link #cancelForDamage(WnWorldState, ServerPlayer)}.
	 */
	public void tick(MinecraftServer server, WnWorldState state) {
		HomeTeleportChannel channel = state.homeTeleportChannel();
		// Works on a snapshot of ids, so cancel and complete inside the loop do not disturb the
		// iteration.
		Set<UUID> ids = channel.playerIds();
		if (ids.isEmpty()) {
			return;
		}
		int channelTicks = state.config().homeTeleportChannelTicks();
		long now = server.getTickCount();
		for (UUID playerId : ids) {
			Optional<HomeTeleportChannel.Pending> maybe = channel.get(playerId);
			// The entry may have gone since the snapshot, for example when it was cancelled for
			// damage.
			if (maybe.isEmpty()) {
				continue;
			}
			HomeTeleportChannel.Pending pending = maybe.get();
			ServerPlayer player = server.getPlayerList().getPlayer(playerId);
			if (player == null) {
				// For an offline player the channel is dropped, not kept until they return.
				channel.cancel(playerId);
				continue;
			}

			// Movement check runs before completion.
			String currentDim = player.level().dimension().location().toString();
			// This runs before isDue, so a player who moves on the final tick is cancelled, not
			// teleported.
			if (channel.movedTooFar(pending, currentDim, player.getX(), player.getY(), player.getZ())) {
				channel.cancel(playerId);
				player.displayClientMessage(
						Component.translatable("warringnations.msg.notify.home_teleport_cancelled_moved"),
						true
				);
				continue;
			}

			if (channel.isDue(pending, now, channelTicks)) {
				// The entry is removed before the teleport, so a failed dimension lookup still
				// ends the channel.
				channel.complete(playerId);
				Optional<ServerLevel> levelOpt = resolveLevel(server, pending.target());
				if (levelOpt.isPresent()) {
					ServerLevel level = levelOpt.get();
					// Adding 0.5 to X and Z centres the player on the home block; Y is used as is.
					NationHome home = pending.target();
					// Preserve the player's current facing.
					player.teleportTo(
							level,
							home.blockX() + 0.5,
							home.blockY(),
							home.blockZ() + 0.5,
							player.getYRot(),
							player.getXRot()
					);
					player.displayClientMessage(
							Component.translatable("warringnations.msg.notify.home_teleport_complete"),
							true
					);
				} else {
					player.displayClientMessage(
							Component.translatable("warringnations.msg.notify.home_teleport_failed_no_dimension"),
							true
					);
				}
				continue;
			}

			// In-flight countdown, refreshed once per second of in-game time.
			long remaining = channel.ticksRemaining(pending, now, channelTicks);
			// The message fires whenever remaining is a multiple of 20. With 100 ticks left it
			// shows at 100, 80, 60, 40 and 20. Remaining is always above 0 here, because a due
			// channel was handled above.
			if (remaining % COUNTDOWN_REFRESH_INTERVAL_TICKS == 0L) {
				// This rounds up. On this branch remaining is a multiple of 20, so 40 ticks shows
				// 2 seconds.
				long secondsLeft = (remaining + COUNTDOWN_REFRESH_INTERVAL_TICKS - 1L)
						/ COUNTDOWN_REFRESH_INTERVAL_TICKS;
				player.displayClientMessage(
						Component.translatable("warringnations.msg.notify.home_teleport_countdown", secondsLeft),
						true
				);
			}
		}
	}

	/**
	 * Cancels an in-flight channel for {@code player} and notifies them.
	 * Called from {@link dev.zendenex.warringnations.teleport.WnHomeTeleportDamageListener}.
	 */
	public void cancelForDamage(WnWorldState state, ServerPlayer player) {
		HomeTeleportChannel channel = state.homeTeleportChannel();
		// Nothing is sent when no channel is in flight, so damage to an idle player stays silent.
		if (channel.get(player.getUUID()).isEmpty()) {
			return;
		}
		channel.cancel(player.getUUID());
		player.displayClientMessage(
				Component.translatable("warringnations.msg.notify.home_teleport_cancelled_damage"),
				true
		);
	}
}
