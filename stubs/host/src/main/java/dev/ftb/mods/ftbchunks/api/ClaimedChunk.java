// Stand-in for FTB Chunks' ClaimedChunk (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

/** A chunk claimed by a team (also the successful result of a claim). */
public interface ClaimedChunk extends ClaimResult {
    ChunkDimPos getPos();

    ChunkTeamData getTeamData();

    @Override
    default boolean isSuccess() {
        return true;
    }
}
