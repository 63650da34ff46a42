// Stand-in for FTB Chunks' ChunkTeamDataImpl (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.api.event.ClaimedChunkEvent;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;

/** One team's claims: claiming fires {@link ClaimedChunkEvent#AFTER_CLAIM}. */
public class ChunkTeamDataImpl implements ChunkTeamData {
    private final ClaimedChunkManagerImpl manager;
    private final Team team;

    ChunkTeamDataImpl(ClaimedChunkManagerImpl manager, Team team) {
        this.manager = manager;
        this.team = team;
    }

    public ClaimedChunkManagerImpl getManager() {
        return manager;
    }

    @Override
    public Team getTeam() {
        return team;
    }

    public UUID getTeamId() {
        return team.getId();
    }

    /** How many chunks the team may claim (the stand-in sets no power limit). */
    public int getMaxClaimChunks() {
        return Integer.MAX_VALUE;
    }

    @Override
    public ClaimResult claim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly) {
        ClaimedChunkImpl chunk;
        synchronized (manager) {
            ClaimedChunkImpl existing = manager.claims.get(pos);
            if (existing != null) {
                // This stub reports an existing claim as custom text, while FTB Chunks returns its
                // standard ALREADY_CLAIMED problem.
                return ClaimResult.customProblem(existing.getTeamData() == this
                        ? "Chunk is already claimed by your team" : "Chunk is already claimed by another team");
            }
            if (getClaimedChunks().size() >= getMaxClaimChunks()) return ClaimResult.StandardProblem.NOT_ENOUGH_POWER;
            chunk = new ClaimedChunkImpl(this, pos);
            if (checkOnly) return chunk;
            manager.claims.put(pos, chunk);
        }
        // Only AFTER_CLAIM fires here, while FTB Chunks first fires BEFORE_CLAIM, whose listeners
        // can refuse the claim.
        ClaimedChunkEvent.AFTER_CLAIM.invoker().after(source, chunk);
        chunk.sendUpdateToAll();
        return chunk;
    }

    @Override
    public ClaimResult unclaim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly) {
        return unclaim(source, pos, checkOnly, false);
    }

    public ClaimResult unclaim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly, boolean async) {
        ClaimedChunkImpl chunk;
        synchronized (manager) {
            chunk = manager.claims.get(pos);
            if (chunk == null) return ClaimResult.customProblem("Chunk is not claimed");
            if (chunk.getTeamData() != this) return ClaimResult.customProblem("Chunk is claimed by another team");
            if (checkOnly) return chunk;
            // No unclaim events fire in this stub, while FTB Chunks fires BEFORE_UNCLAIM and
            // AFTER_UNCLAIM.
            manager.claims.remove(pos);
        }
        chunk.sendUpdateToAll();
        return chunk;
    }

    @Override
    public Collection<ClaimedChunkImpl> getClaimedChunks() {
        return manager.claimsOf(getTeamId());
    }
}
