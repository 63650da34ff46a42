/*
 * Checks that ClaimSyncBatcher collects queued claim updates into one group per dimension and
 * team, and empties every group on flush. Each queue call adds a chunk to the group for its
 * dimension and team; queueing the same chunk again leaves the group's size unchanged. The buffer
 * is a private static map read through reflection, so anything left in it carries over to later
 * tests unless a flush empties it.
 */
package dev.zendenex.warringnations.integration.ftb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkImpl;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ClaimSyncBatchMixin: FTB's per-chunk sync is buffered into one group per (dimension, team) until the tick flush. */
class ClaimSyncBatcherTest {

    @TempDir
    Path world;

    /** Chunk counts of the buffered groups, in queue order (the packets the next flush would send). */
    private static List<Integer> pendingGroups() throws ReflectiveOperationException {
        // The private static "pending" map is read reflectively; each of its values is itself a
        // map, and that map's size is the chunk count of one group.
        Field field = ClaimSyncBatcher.class.getDeclaredField("pending");
        field.setAccessible(true);
        List<Integer> sizes = new ArrayList<>();
        for (Object group : ((Map<?, ?>) field.get(null)).values()) {
            sizes.add(((Map<?, ?>) group).size());
        }
        return sizes;
    }

    @Test
    void updatesAreCoalescedPerDimensionAndTeamAndClearedOnFlush() throws Exception {
        MinecraftServer server = new MinecraftServer(world);
        ServerLifecycleHooks.setCurrentServer(server);
        ClaimedChunkManagerImpl manager = ClaimedChunkManagerImpl.getInstance();
        ResourceKey<Level> nether = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("minecraft:the_nether"));
        ChunkTeamDataImpl avalon = manager.getOrCreateData(party(server, "Alice", "Avalon"));
        ChunkTeamDataImpl brega = manager.getOrCreateData(party(server, "Carol", "Brega"));

        // Flushing an empty buffer must pass without error.
        ClaimSyncBatcher.flush(); // nothing buffered: nothing to do
        // What the mixin does in place of each ClaimedChunkImpl.sendUpdateToAll().
        queueClaim(avalon, new ChunkDimPos(Level.OVERWORLD, 0, 0));
        // Chunks (0,0) and (0,-1) both fall in Avalon's overworld group.
        queueClaim(avalon, new ChunkDimPos(Level.OVERWORLD, 0, -1));
        queueClaim(brega, new ChunkDimPos(Level.OVERWORLD, 4, 4));
        queueClaim(avalon, new ChunkDimPos(nether, 0, 0));
        ChunkDimPos again = new ChunkDimPos(Level.OVERWORLD, 0, -1);
        // Queueing chunk (0,-1) again, through a new position object, must not grow Avalon's
        // overworld group.
        ClaimSyncBatcher.queue(again, avalon, manager.getChunk(again));
        // Expected groups, in order of first queueing: Avalon overworld with (0,0) and (0,-1)
        // gives 2, Brega overworld with (4,4) gives 1, Avalon nether with (0,0) gives 1.
        assertEquals(List.of(2, 1, 1), pendingGroups());

        ClaimSyncBatcher.flush();
        assertTrue(pendingGroups().isEmpty());
        // The current server is cleared so it does not carry into other tests.
        ServerLifecycleHooks.setCurrentServer(null);
    }

    private static Team party(MinecraftServer server, String owner, String name) throws Exception {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), owner));
        server.getPlayerList().placeNewPlayer(player);
        // Each party team is owned by a player placed online first.
        return FTBTeamsAPI.api().getManager().createPartyTeam(player, name, null, null);
    }

    private static void queueClaim(ChunkTeamDataImpl data, ChunkDimPos pos) {
        // The claim goes through FTB's team data with a command source from the current server,
        // and its chunk is then queued as the mixin would queue it.
        ClaimedChunkImpl chunk = (ClaimedChunkImpl) data.claim(ServerLifecycleHooks.getCurrentServer()
                .createCommandSourceStack(), pos, false);
        ClaimSyncBatcher.queue(pos, data, chunk);
    }
}
