// Stand-in for FTB Chunks' SendManyChunksPacket (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.net;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.data.ChunkSyncInfo;

import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/** Claim updates for FTB Chunks' client map. The stand-in has no FTB Chunks client, so nothing receives it. */
public record SendManyChunksPacket(ResourceKey<Level> dimension, UUID teamId, List<ChunkSyncInfo> chunks) {
    public void sendToAll(MinecraftServer server, ChunkTeamData teamData) {
        // no FTB Chunks client in the stand-in host: nothing to deliver to
    }
}
