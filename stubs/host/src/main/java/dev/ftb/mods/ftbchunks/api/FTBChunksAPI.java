// Stand-in for FTB Chunks' FTBChunksAPI (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;

public final class FTBChunksAPI {
    public interface API {
        /** The claim manager of the running server (a new one for each server, kept in memory). */
        ClaimedChunkManager getManager();
    }

    private static final API INSTANCE = ClaimedChunkManagerImpl::getInstance;

    private FTBChunksAPI() {
    }

    public static API api() {
        return INSTANCE;
    }
}
