package dev.zendenex.warringnations.integration.ftb;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.data.ChunkSyncInfo;
import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;
import dev.ftb.mods.ftbchunks.net.SendManyChunksPacket;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Coalesces per-chunk claim sync into one {@link SendManyChunksPacket} per
 * (dimension, team): chunks are buffered by {@link #queue} and sent together by
 * {@link #flush}.
 */
public final class ClaimSyncBatcher {

    private record GroupKey(ResourceKey<Level> dimension, UUID teamId) {
    }

    /**
     * Pending chunks per (dimension, team), deduplicated by chunk position.
     * Preserves insertion order, so groups are sent in the order they were queued.
     */
    private static final Map<GroupKey, Map<Long, ChunkSyncInfo>> pending = new LinkedHashMap<>();

    /**
     * Team data per team captured at queue time, cleared on every flush.
     */
    private static final Map<UUID, ChunkTeamData> teamDataByTeam = new HashMap<>();

    /**
     * Captured in {@link #queue} for use during the flush. Stays null until the very first queue.
     */
    private static MinecraftServer server;

    private ClaimSyncBatcher() {
    }

    /**
     * Pack (x, z) into a single long for the per-group dedup map, with z masked so its
     * sign does not spill into x's half.
     */
    private static long packedPos(int x, int z) {
        // For example, x=1 and z=-1 pack to 0x00000001FFFFFFFF. Without the mask, the sign
        // extension of z=-1 would set every high bit and erase x.
        return ((long) x << 32) | ((long) z & 0xFFFFFFFFL);
    }

    /**
     * Buffer one chunk for the next flush. Last write for a given (dimension, team, pos)
     * overwrites earlier ones.
     */
    public static void queue(ChunkDimPos pos, ChunkTeamDataImpl impl, ClaimedChunk chunk) {
        // Every queue refreshes the server reference.
        server = impl.getManager().getMinecraftServer();
        UUID teamId = impl.getTeamId();
        // The latest team data queued for a team replaces earlier data and is what the flush sends
        // with.
        teamDataByTeam.put(teamId, impl);
        // The timestamp is taken when the chunk is queued, not when it is flushed.
        ChunkSyncInfo info = ChunkSyncInfo.create(System.currentTimeMillis(), pos.x(), pos.z(), chunk);
        // Overwriting a position in the inner LinkedHashMap keeps that chunk's original place in
        // the order.
        pending.computeIfAbsent(new GroupKey(pos.dimension(), teamId), k -> new LinkedHashMap<>())
               .put(packedPos(pos.x(), pos.z()), info);
    }

    /**
     * Flush every buffered group as a single packet each, then clear.
     */
    public static void flush() {
        if (pending.isEmpty()) return;
        for (var entry : pending.entrySet()) {
            GroupKey key = entry.getKey();
            ChunkTeamData teamData = teamDataByTeam.get(key.teamId());
            // Team data is stored on every queue, so this only skips a group whose team entry is
            // absent. Such a group is still discarded by the clears below.
            if (teamData == null) continue;
            var packet = new SendManyChunksPacket(
                    key.dimension(),
                    key.teamId(),
                    new ArrayList<>(entry.getValue().values())
            );
            packet.sendToAll(server, teamData);

        }
        // Clearing happens after the loop so the map is not modified during iteration. The state
        // is plain static maps without locking, so queue and flush must not run concurrently.
        pending.clear();
        teamDataByTeam.clear();
    }
}
