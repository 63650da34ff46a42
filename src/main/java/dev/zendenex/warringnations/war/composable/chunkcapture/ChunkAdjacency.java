package dev.zendenex.warringnations.war.composable.chunkcapture;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;

/**
 * Shared claimed-chunk adjacency (4-neighborhood within the same dimension).
 */
final class ChunkAdjacency {

    private ChunkAdjacency() {}

    /** The four orthogonal neighbor keys of {@code key}, same dimension. */
    static List<ClaimKey> neighbors(ClaimKey key) {
        // Order is fixed (+X, -X, +Z, -Z). Diagonal chunks never count as adjacent.
        return List.of(
                ClaimKey.of(key.dimension(), key.chunkX() + 1, key.chunkZ()),
                ClaimKey.of(key.dimension(), key.chunkX() - 1, key.chunkZ()),
                ClaimKey.of(key.dimension(), key.chunkX(), key.chunkZ() + 1),
                ClaimKey.of(key.dimension(), key.chunkX(), key.chunkZ() - 1));
    }

    /**
     * A chunk is a capture-progress target only if at least one orthogonal
     * neighbor outside the excluded set is owned by the attacker.
     */
    static boolean isEligible(ClaimKey key, NationId attacker, ClaimStore store,
                              Set<ClaimKey> excluded) {
        for (ClaimKey neighbor : neighbors(key)) {
            // A raw chunk is skipped even when the attacker owns it. So a fresh capture cannot
            // launch further captures until its protection expires.
            if (excluded.contains(neighbor)) {
                continue; // cannot attack through a raw chunk
            }
            Optional<NationId> owner = store.owner(neighbor);
            // An unclaimed neighbor, with an empty owner, never makes the chunk eligible.
            if (owner.map(ownerId -> ownerId.equals(attacker)).orElse(false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * BFS depth map from the seed chunks: seeds and chunks one hop out have
     * depth 0, the next ring depth 1, and so on. Only seed and attacker-owned
     * chunks pass the search through.
     */
    static Map<ClaimKey, Integer> computeDepths(NationId attacker, ClaimStore store,
                                                Set<ClaimKey> seeds) {
        Map<ClaimKey, Integer> depths = new HashMap<>();
        if (seeds.isEmpty()) {
            return depths;
        }
        Queue<ClaimKey> queue = new ArrayDeque<>(seeds);
        Set<ClaimKey> visited = new HashSet<>(seeds);
        int depth = 0;
        while (!queue.isEmpty()) {
            int size = queue.size();
            for (int i = 0; i < size; i++) {
                ClaimKey cur = queue.poll();
                // putIfAbsent keeps the first depth, which is the smallest. The "depth - 1" makes
                // seeds and their direct neighbors both read 0, and the second ring out reads 1.
                depths.putIfAbsent(cur, Math.max(0, depth - 1));
                // Only expand the front through the attacker's own chunks;
                // defender chunks are targets, never conduits.
                boolean isSeed = seeds.contains(cur);
                // Seeds pass the search through even when the attacker no longer owns them. So the
                // home front keeps supplying after it loses chunks.
                boolean isAttackers = isSeed
                        || store.owner(cur).map(ownerId -> ownerId.equals(attacker)).orElse(false);
                if (!isAttackers) {
                    continue;
                }
                for (ClaimKey neighbor : neighbors(cur)) {
                    if (visited.add(neighbor)) {
                        queue.add(neighbor);
                    }
                }
            }
            depth++;
            // This caps the ring count. Chunks beyond the cap get no depth entry, and the engine
            // treats them as minimum supply.
            if (depth > 10_000) {
                break; // defensive bound
            }
        }
        return depths;
    }
}
