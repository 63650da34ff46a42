/*
 * Watches block placement and breaking, and reacts only when a server-side player places or breaks
 * the war objective block. For such a block it looks up the player's nation and the chunk of the
 * block. It passes these to ObjectiveBlockService and publishes whatever events come back on the
 * world state's bus. The world state is fetched from the supplier on every event, and a null
 * result makes the event a no-op.
 */
package dev.zendenex.warringnations;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.registry.WnBlocks;
import dev.zendenex.warringnations.war.ObjectiveBlockService;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class WnObjectiveBlockHandler {
    private final Supplier<WnWorldState> world;
    private final ObjectiveBlockService service = new ObjectiveBlockService();

    public WnObjectiveBlockHandler(Supplier<WnWorldState> world) {
        this.world = world;
    }

    @SubscribeEvent
    public void onPlace(BlockEvent.EntityPlaceEvent e) {
        // Placements by non-player entities or client-side players are ignored.
        if (!(e.getEntity() instanceof ServerPlayer player)) return;
        if (e.getPlacedBlock().getBlock() != WnBlocks.WAR_OBJECTIVE.get()) return;
        WnWorldState s = world.get();
        if (s == null) return;
        // A player who belongs to no nation produces nothing, because the Optional is empty.
        s.nations().nationIdForPlayer(player.getUUID()).ifPresent(nation ->
                s.bus().publishAll(service.onPlaced(s.wars(), s.claims(), nation, chunkAt(player, e.getPos()))));
    }

    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer player)) return;
        if (e.getState().getBlock() != WnBlocks.WAR_OBJECTIVE.get()) return;
        WnWorldState s = world.get();
        if (s == null) return;
        s.nations().nationIdForPlayer(player.getUUID()).ifPresent(nation ->
                s.bus().publishAll(service.onBroken(s.wars(), nation, chunkAt(player, e.getPos()))));
    }

    /**
     * The chunk is found by an arithmetic shift by 4, which floors toward negative infinity, so
     * block x=-1 gives chunk -1 and x=17 gives chunk 1. The dimension comes from the player's
     * level.
     */
    private static ClaimKey chunkAt(ServerPlayer player, BlockPos pos) {
        return ClaimKey.of(player.serverLevel().dimension().location().toString(),
                pos.getX() >> 4, pos.getZ() >> 4);
    }
}
