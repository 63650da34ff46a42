package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.nation.NationId;

/**
 * Pure chunk geometry for deciding whether a chunk is on the frontline.
 */
public final class FrontlineUtil {

    private FrontlineUtil() {}

    /**
     * Only the four orthogonal offsets are used, so diagonal chunks never count as neighbours.
     */
    private static final int[][] NEIGHBORS = {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}
    };

    /**
     * @return true if any of {@code key}'s four neighbours in the same
     *     dimension is owned by {@code nationId}.
     */
    public static boolean isAdjacentToOwnedBy(ClaimStore claims, ClaimKey key, NationId nationId) {
        for (int[] offset : NEIGHBORS) {
            ClaimKey neighbour = ClaimKey.of(
                    key.dimension(),
                    key.chunkX() + offset[0],
                    key.chunkZ() + offset[1]);
            // An unclaimed neighbour has an empty owner and counts as not owned.
            if (claims.owner(neighbour).map(o -> o.equals(nationId)).orElse(false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if {@code a} and {@code b} are exactly one chunk apart
     *     (4-neighborhood, not diagonal) in the same dimension.
     */
    public static boolean areAdjacent(ClaimKey a, ClaimKey b) {
        if (!a.dimension().equals(b.dimension())) {
            return false;
        }
        // Manhattan distance must be exactly 1. For example, (3,4) and (4,4) are adjacent, (3,4)
        // and (4,5) are not, and a chunk is not adjacent to itself.
        return Math.abs(a.chunkX() - b.chunkX()) + Math.abs(a.chunkZ() - b.chunkZ()) == 1;
    }
}
