/*
 * Runs the home teleport countdowns each server tick. For every player with a pending entry in the
 * world state's channel, it first cancels the entry if the player is offline or has moved. It then
 * teleports the player to the home once the channel time has passed. Otherwise it shows a
 * countdown on the action bar about once a second. cancelForDamage is the hook the damage listener
 * uses to end a countdown early.
 */
package dev.zendenex.nationsandwars.teleport;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.nation.NationHome;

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

public final class HomeTeleportService {

    private static final int COUNTDOWN_REFRESH_INTERVAL_TICKS = 20;

    public static Optional<ServerLevel> resolveLevel(MinecraftServer server, NationHome home) {
        // A malformed id makes tryParse return null, and a well-formed but unloaded dimension
        // makes getLevel return null. Both cases become Optional.empty.
        ResourceLocation loc = ResourceLocation.tryParse(home.dimension());
        if (loc == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(
                server.getLevel(ResourceKey.create(Registries.DIMENSION, loc)));
    }

    public void tick(MinecraftServer server, WnWorldState state) {
        HomeTeleportChannel channel = state.homeTeleportChannel();
        // The loop iterates over a copy of the player ids, because cancel and complete remove
        // entries during the loop.
        Set<UUID> playerIds = channel.playerIds();
        if (playerIds.isEmpty()) {
            return;
        }
        int channelTicks = state.config().homeTeleportChannelTicks();
        long now = server.getTickCount();
        for (UUID playerId : playerIds) {
            Optional<HomeTeleportChannel.Pending> pendingOpt = channel.get(playerId);
            // The entry may have been removed since the copy was taken, for example by a damage
            // cancellation, so it is skipped.
            if (pendingOpt.isEmpty()) {
                continue;
            }
            HomeTeleportChannel.Pending pending = pendingOpt.get();
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            // The player is no longer online. The entry is dropped without a message because there
            // is no one to send it to.
            if (player == null) {
                channel.cancel(playerId);
                continue;
            }
            // Movement is checked before the due check, so moving on the final tick still cancels
            // the teleport.
            if (channel.movedTooFar(
                    pending,
                    player.level().dimension().location().toString(),
                    player.getX(),
                    player.getY(),
                    player.getZ())) {
                channel.cancel(playerId);
                player.displayClientMessage(Component.literal("Home teleport cancelled: you moved."), true);
                continue;
            }
            if (channel.isDue(pending, now, channelTicks)) {
                // The entry is removed before resolving the target, so a missing dimension ends
                // the countdown instead of retrying every tick.
                channel.complete(playerId);
                Optional<ServerLevel> target = resolveLevel(server, pending.target());
                if (target.isPresent()) {
                    NationHome home = pending.target();
                    // Adding 0.5 to X and Z lands the player at the block centre. Y is the stored
                    // block height, and the player's current facing is kept.
                    player.teleportTo(
                            target.get(),
                            home.blockX() + 0.5,
                            home.blockY(),
                            home.blockZ() + 0.5,
                            player.getYRot(),
                            player.getXRot());
                    player.displayClientMessage(Component.literal("Teleported to nation home."), true);
                } else {
                    player.displayClientMessage(
                            Component.literal("Home teleport failed: home dimension no longer exists."), true);
                }
                continue;
            }
            long remaining = channel.ticksRemaining(pending, now, channelTicks);
            // A message is sent only when the remaining ticks are a multiple of 20. With a
            // 100-tick channel this happens at 80, 60, 40 and 20 remaining (and 100 if ticked on
            // the start tick). Zero never reaches this point because due entries are handled
            // above.
            if (remaining % COUNTDOWN_REFRESH_INTERVAL_TICKS == 0) {
                // This is ceiling division of ticks into seconds. Only multiples of 20 get here,
                // so 60 remaining ticks shows 3s.
                long secondsRemaining = (remaining + COUNTDOWN_REFRESH_INTERVAL_TICKS - 1) / COUNTDOWN_REFRESH_INTERVAL_TICKS;
                player.displayClientMessage(
                        Component.literal("Teleporting home in " + secondsRemaining + "s, don't move or take damage..."),
                        true);
            }
        }
    }

    public void cancelForDamage(WnWorldState state, ServerPlayer player) {
        HomeTeleportChannel channel = state.homeTeleportChannel();
        // Players without a pending teleport return early, so ordinary damage sends no message.
        if (channel.get(player.getUUID()).isEmpty()) {
            return;
        }
        channel.cancel(player.getUUID());
        player.displayClientMessage(Component.literal("Home teleport cancelled: you took damage."), true);
    }
}
