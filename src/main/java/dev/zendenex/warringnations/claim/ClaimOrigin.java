package dev.zendenex.warringnations.claim;

/** Provenance of a chunk's claim. */
public enum ClaimOrigin {
    /** Staked by a player. */
    PLAYER,
    /** Occupied or assigned during a war. */
    WAR,
    /** Seeded by operator tooling. */
    ADMIN
}
