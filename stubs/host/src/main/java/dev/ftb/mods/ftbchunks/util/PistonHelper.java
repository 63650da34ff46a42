// Stand-in for FTB Chunks' PistonHelper (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.util;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

public final class PistonHelper {
    private PistonHelper() {
    }

    /** True when the piston would move or break blocks in a chunk claimed by another team than the piston's chunk. */
    public static boolean shouldPreventPistonMovement(Level level, BlockPos pistonPos, PistonStructureResolver resolver) {
        ClaimedChunkManagerImpl manager = ClaimedChunkManagerImpl.getInstance();
        UUID pistonOwner = ownerAt(manager, level, pistonPos);
        List<BlockPos> touched = new ArrayList<>(resolver.getToPush());
        touched.addAll(resolver.getToDestroy());
        for (BlockPos pos : touched) {
            UUID owner = ownerAt(manager, level, pos);
            if (owner != null && !Objects.equals(owner, pistonOwner)) return true;
        }
        return false;
    }

    private static UUID ownerAt(ClaimedChunkManagerImpl manager, Level level, BlockPos pos) {
        ClaimedChunk chunk = manager.getChunk(new ChunkDimPos(level.dimension(), pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? null : chunk.getTeamData().getTeam().getId();
    }
}
