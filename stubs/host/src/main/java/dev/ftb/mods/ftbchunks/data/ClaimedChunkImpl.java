// Stand-in for FTB Chunks' ClaimedChunkImpl (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.net.SendManyChunksPacket;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.List;

public class ClaimedChunkImpl implements ClaimedChunk {
    private final ChunkDimPos pos;
    private ChunkTeamDataImpl teamData;

    ClaimedChunkImpl(ChunkTeamDataImpl teamData, ChunkDimPos pos) {
        this.teamData = teamData;
        this.pos = pos;
    }

    @Override
    public ChunkDimPos getPos() {
        return pos;
    }

    @Override
    public ChunkTeamDataImpl getTeamData() {
        return teamData;
    }

    /** Whether explosions may break blocks here: not in a claimed chunk. */
    public boolean allowExplosions() {
        return false;
    }

    /** Sends this chunk's claim state to every player's map. */
    public void sendUpdateToAll() {
        ChunkSyncInfo info = ChunkSyncInfo.create(System.currentTimeMillis(), pos.x(), pos.z(), this);
        new SendManyChunksPacket(pos.dimension(), teamData.getTeamId(), List.of(info))
                .sendToAll(teamData.getManager().getMinecraftServer(), teamData);
    }
}
