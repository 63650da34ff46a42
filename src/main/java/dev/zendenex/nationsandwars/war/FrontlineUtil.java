/*
 * Grid helpers for deciding whether chunks border each other. Both methods use the four edge
 * neighbours in the same dimension, so diagonal chunks and chunks in another dimension never
 * count.
 */
package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.nation.NationId;

public final class FrontlineUtil {

    private FrontlineUtil() {}

    /**
     * The offsets cover only the four edge neighbours; diagonals are excluded.
     */
    private static final int[][] NEIGHBORS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    public static boolean isAdjacentToOwnedBy(ClaimStore claims, ClaimKey chunk, NationId candidate) {
        for (int[] d : NEIGHBORS) {
            ClaimKey neighbor = ClaimKey.of(chunk.dimension(), chunk.chunkX() + d[0], chunk.chunkZ() + d[1]);
            // Unclaimed neighbours give an empty owner and count as false.
            if (claims.owner(neighbor).map(o -> o.equals(candidate)).orElse(false)) return true;
        }
        return false;
    }

    public static boolean areAdjacent(ClaimKey a, ClaimKey b) {
        if (!a.dimension().equals(b.dimension())) return false;
        int dx = Math.abs(a.chunkX() - b.chunkX());
        int dz = Math.abs(a.chunkZ() - b.chunkZ());
        // Adjacent means a Manhattan distance of exactly 1: the same chunk (0) and diagonal chunks
        // (2) both fail.
        return dx + dz == 1;
    }
}
