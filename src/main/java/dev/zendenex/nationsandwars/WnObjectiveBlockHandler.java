/*
 * Watches block placement and breaking by server players. When the block is the war objective
 * block and the player belongs to a nation, it turns the position into a chunk key. It passes that
 * key and the player's nation to ObjectiveBlockService and publishes whatever events the service
 * returns. Placing also gives the service the claim registry, while breaking passes only the war
 * registry.
 */
package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.registry.WnBlocks;
import dev.zendenex.nationsandwars.war.ObjectiveBlockService;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** Routes War Objective block place/break events to the
 *  {@link ObjectiveBlockService}. Skips players that have no nation. */
public final class WnObjectiveBlockHandler {

    /**
     * Read on every event; a null world makes both handlers do nothing.
     */
    private final Supplier<WnWorldState> world;
    /**
     * One service instance is shared by both handlers.
     */
    private final ObjectiveBlockService service = new ObjectiveBlockService();

    public WnObjectiveBlockHandler(Supplier<WnWorldState> world) {
        this.world = world;
    }

    @SubscribeEvent
    public void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Placements by non-player entities, or by players that are not server players, are
        // ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getPlacedBlock().getBlock() != WnBlocks.WAR_OBJECTIVE.get()) return;
        WnWorldState state = world.get();
        if (state == null) return;
        Optional<NationId> attacker = state.nations().nationIdForPlayer(player.getUUID());
        if (attacker.isEmpty()) return;
        ClaimKey chunk = chunkAt(player, event.getPos());
        state.bus().publishAll(service.onPlaced(state.wars(), state.claims(),
                attacker.get(), chunk));
    }

    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (event.getState().getBlock() != WnBlocks.WAR_OBJECTIVE.get()) return;
        WnWorldState state = world.get();
        if (state == null) return;
        Optional<NationId> attacker = state.nations().nationIdForPlayer(player.getUUID());
        if (attacker.isEmpty()) return;
        ClaimKey chunk = chunkAt(player, event.getPos());
        state.bus().publishAll(service.onBroken(state.wars(),
                attacker.get(), chunk));
    }

    private static ClaimKey chunkAt(ServerPlayer player, BlockPos pos) {
        String dim = player.serverLevel().dimension().location().toString();
        // Shifting right by 4 divides by 16 rounding toward negative infinity, so x = -1 gives
        // chunk -1 and x = 17 gives chunk 1. The dimension is keyed by its resource location
        // string.
        return ClaimKey.of(dim, pos.getX() >> 4, pos.getZ() >> 4);
    }
}
