// Stand-in for FTB Chunks' ClaimedChunkManager (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;

/** All claims of the server, per team. */
public interface ClaimedChunkManager {
    /** The claim on the chunk, or null. */
    ClaimedChunk getChunk(ChunkDimPos pos);

    ChunkTeamData getOrCreateData(Team team);

    Collection<? extends ClaimedChunk> getAllClaimedChunks();
}
