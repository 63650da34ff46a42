package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Index of which nation's members are present in which chunk.
 *
 * <p>Plain mutable {@link Map}s internally. The exposed accessors
 * return unmodifiable views so a caller cannot corrupt the index from outside.
 */
public final class PresenceIndex {
    /**
     * Per chunk, how many players of each nation have been recorded. Nothing here ever removes or
     * decrements an entry, so counts only grow for the life of this index.
     */
    private final Map<ClaimKey, Map<NationId, Integer>> byChunk = new HashMap<>();

    /**
     * UUIDs of the individual players recorded through the player-aware
     * {@link #add} overload, keyed by chunk and nation like {@link #byChunk}.
     * See {@link #players}.
     */
    private final Map<ClaimKey, Map<NationId, Set<UUID>>> playersByChunk = new HashMap<>();

    /**
     * Records that one player of {@code nationId} is in chunk {@code (world,
     * x, z)}; the per-nation counter for that chunk is incremented.
     */
    public void add(String world, int x, int z, NationId nationId) {
        // merge starts a nation at 1 and adds 1 on each later call. Two calls for the same chunk
        // and nation give 2, even if they describe the same player.
        byChunk
                .computeIfAbsent(new ClaimKey(world, x, z), k -> new HashMap<>())
                .merge(nationId, 1, Integer::sum);
    }

    /**
     * Same as {@link #add(String, int, int, NationId)}, but also records
     * {@code playerId} as one of the individual players behind that count.
     */
    public void add(String world, int x, int z, NationId nationId, UUID playerId) {
        // The counter rises even when playerId is already in the set, so count() can be larger
        // than players().size() for the same chunk and nation.
        add(world, x, z, nationId);
        ClaimKey key = new ClaimKey(world, x, z);
        playersByChunk
                .computeIfAbsent(key, k -> new HashMap<>())
                .computeIfAbsent(nationId, k -> new HashSet<>())
                .add(playerId);
    }

    /**
     * The individual players of {@code nationId} recorded in the chunk.
     * Returns an empty set when nothing has been recorded for
     * this chunk/nation. Unmodifiable view.
     */
    public Set<UUID> players(ClaimKey key, NationId nationId) {
        Map<NationId, Set<UUID>> atChunk = playersByChunk.get(key);
        if (atChunk == null) {
            return Set.of();
        }
        // This wraps the live set, so later add calls show through a view returned earlier.
        return Collections.unmodifiableSet(atChunk.getOrDefault(nationId, Set.of()));
    }

    /**
     * Number of {@code nationId} members recorded in {@code key}.
     * Returns 0 when no entry has been recorded.
     */
    public int count(ClaimKey key, NationId nationId) {
        Map<NationId, Integer> atChunk = byChunk.get(key);
        if (atChunk == null) {
            return 0;
        }
        return atChunk.getOrDefault(nationId, 0);
    }

    /**
     * Unmodifiable view of the occupancy at {@code key}. Returns
     * an empty map when nothing has been recorded.
     */
    public Map<NationId, Integer> at(ClaimKey key) {
        return Collections.unmodifiableMap(byChunk.getOrDefault(key, Map.of()));
    }

    /**
     * Returns true when {@code y} falls within the inclusive window
     * {@code [minY, maxY]}.
     */
    public static boolean withinYWindow(double y, int minY, int maxY) {
        // Both bounds are inclusive. With minY 0 and maxY 64, y 64.0 is inside and 64.5 is not.
        return y >= minY && y <= maxY;
    }
}
