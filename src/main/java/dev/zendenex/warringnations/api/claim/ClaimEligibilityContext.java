package dev.zendenex.warringnations.api.claim;

import java.util.Map;
import java.util.UUID;

/**
 * Immutable context passed to {@link ClaimEligibilityPolicy} implementations.
 *
 * @param nationId              The nation attempting the claim.
 * @param tierWeight            Tier weight of the nation at claim time.
 * @param dimension             Target dimension.
 * @param chunkX                Chunk X coordinate.
 * @param chunkZ                Chunk Z coordinate.
 * @param currentClaimCount     The nation's current total claim count before this claim.
 * @param firstClaimInDimension True if this will be the nation's first claim in the dimension.
 * @param adjacentNationRelations Nations owning adjacent chunks, mapped to their relation.
 */
public record ClaimEligibilityContext(
    UUID nationId,
    int tierWeight,
    String dimension,
    int chunkX,
    int chunkZ,
    int currentClaimCount,
    boolean firstClaimInDimension,
    Map<UUID, String> adjacentNationRelations) {

  /** Compact constructor: defensively copies the relation map so callers cannot mutate it. */
  public ClaimEligibilityContext {
    // Map.copyOf throws NullPointerException on a null map, key or value, so pass an empty map
    // when there are no adjacent nations. Later changes to the caller's map are not seen here.
    adjacentNationRelations = Map.copyOf(adjacentNationRelations);
  }
}
