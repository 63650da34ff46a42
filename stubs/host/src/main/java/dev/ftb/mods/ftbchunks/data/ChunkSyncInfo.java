// Stand-in for FTB Chunks' ChunkSyncInfo (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;

/** The claim state of one chunk as sent to clients' maps. */
public record ChunkSyncInfo(long time, int x, int z, boolean claimed) {
    public static ChunkSyncInfo create(long time, int x, int z, ClaimedChunk chunk) {
        return new ChunkSyncInfo(time, x, z, chunk != null);
    }
}
