// Stand-in for FTB Chunks' ChunkTeamData (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;

/** One team's claims. */
public interface ChunkTeamData {
    Team getTeam();

    /** Claims the chunk for this team ({@code checkOnly}: only tells whether it could). */
    ClaimResult claim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly);

    /** Releases this team's claim on the chunk ({@code checkOnly}: only tells whether it could). */
    ClaimResult unclaim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly);

    Collection<? extends ClaimedChunk> getClaimedChunks();
}
