package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Substrate for the frontline engine: how many players of each nation are
 * standing in each chunk.
 *
 * <p>{@link #add} is called once per player; {@link #count} / {@link #at}
 * read the result. Keys reuse {@link ClaimKey} (dimension + chunkX + chunkZ).
 */
public final class PresenceIndex {

    /**
     * Chunks with no recorded players have no entry at all.
     */
    private final Map<ClaimKey, Map<NationId, Integer>> byChunk = new HashMap<>();

    public void add(String dimension, int chunkX, int chunkZ, NationId nation) {
        ClaimKey key = new ClaimKey(dimension, chunkX, chunkZ);
        // Each call adds 1, so a player added twice is counted twice.
        byChunk.computeIfAbsent(key, k -> new HashMap<>()).merge(nation, 1, Integer::sum);
    }

    /** Number of players of {@code nation} currently in {@code chunk}. */
    public int count(ClaimKey chunk, NationId nation) {
        Map<NationId, Integer> inside = byChunk.get(chunk);
        return inside == null ? 0 : inside.getOrDefault(nation, 0);
    }

    /** Read-only view of all nations present in {@code chunk} and their counts. */
    public Map<NationId, Integer> at(ClaimKey chunk) {
        // A chunk nobody stands in yields an empty map rather than null.
        return Collections.unmodifiableMap(byChunk.getOrDefault(chunk, Map.of()));
    }
}
