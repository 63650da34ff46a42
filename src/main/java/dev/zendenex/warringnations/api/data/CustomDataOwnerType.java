package dev.zendenex.warringnations.api.data;

/** What kind of warring-nations object owns a custom-data namespace. */
public enum CustomDataOwnerType {
  /** A nation-owned namespace; {@link CustomDataOwner#id()} is the nation UUID string. */
  NATION,
  /** A war-owned namespace; {@link CustomDataOwner#id()} is the war UUID string. */
  WAR,
  /**
   * A claim-chunk-owned namespace; {@link CustomDataOwner#id()} is
   * {@code "<dimension>@<chunkX>,<chunkZ>"}.
   */
  CLAIM,
  /** A governance-entity-owned namespace; {@link CustomDataOwner#id()} is the entity UUID string. */
  GOV_ENTITY
}
