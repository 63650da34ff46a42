package dev.zendenex.warringnations.api.data;

import java.util.UUID;

/**
 * Identifies which world object a custom-data namespace is attached to.
 */
public record CustomDataOwner(CustomDataOwnerType type, String id) {

  /** Convenience: a nation-owned namespace. */
  public static CustomDataOwner nation(UUID nationId) {
    return new CustomDataOwner(CustomDataOwnerType.NATION, nationId.toString());
  }

  /** Convenience: a war-owned namespace. */
  public static CustomDataOwner war(UUID warId) {
    return new CustomDataOwner(CustomDataOwnerType.WAR, warId.toString());
  }

  /** Convenience: a claim-chunk-owned namespace (keyed by dimension + chunk coordinates). */
  public static CustomDataOwner claim(String dimension, int chunkX, int chunkZ) {
    // Example: dimension "minecraft:overworld", chunk (3, -7) gives id "minecraft:overworld@3,-7".
    // Record equality compares type and exact id string, so any change to this format orphans
    // stored data.
    return new CustomDataOwner(CustomDataOwnerType.CLAIM, dimension + "@" + chunkX + "," + chunkZ);
  }

  /** Convenience: a governance-entity-owned namespace. */
  public static CustomDataOwner govEntity(UUID entityId) {
    return new CustomDataOwner(CustomDataOwnerType.GOV_ENTITY, entityId.toString());
  }
}
