package dev.zendenex.nationsandwars.api;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Query and action API exposed to consumer mods.
 */
public interface WarringNationsAPI {

    /** Look up a nation by its stable UUID. */
    Optional<NationView> nationById(UUID nationId);

    /** Look up the nation that {@code player} belongs to, if any. */
    Optional<NationView> nationOf(UUID player);

    /** All currently registered nations. */
    List<NationView> allNations();

    /** Owner of the claim at (dim, chunkX, chunkZ), if claimed. */
    Optional<UUID> claimOwner(String dimension, int chunkX, int chunkZ);

    /** True iff {@code a} and {@code b} are allied. */
    boolean areAllied(UUID a, UUID b);

    /** True iff {@code a} and {@code b} are currently at war. */
    boolean areAtWar(UUID a, UUID b);

    // ── Read-only additions (default so existing implementations stay source/binary compatible) ──

    /** Every claimed chunk owned by {@code nationId}. */
    default List<ClaimView> claimsOf(UUID nationId) { return List.of(); }

    /** Chunks held by {@code nationId} as protected assets. */
    default List<ClaimView> protectedAssetsOf(UUID nationId) { return List.of(); }

    /** True iff the chunk at (dim, chunkX, chunkZ) is a protected asset. */
    default boolean isProtectedAsset(String dimension, int chunkX, int chunkZ) { return false; }

    /** The treasury balance of {@code nationId}, or 0 when unsupported. */
    default long treasuryOf(UUID nationId) { return 0L; }

    /**
     * Adjust {@code nationId}'s treasury by {@code delta} and return the new balance (0 when unsupported).
     */
    default long adjustTreasury(UUID nationId, long delta) { return 0L; }

    /** Relation labels this nation holds toward every other nation it has a link with. */
    default Map<UUID, String> relationsOf(UUID nationId) { return Map.of(); }

    /** Up to {@code max} recent war outcomes involving {@code nationId}. */
    default List<WarRecordView> warHistoryOf(UUID nationId, int max) { return List.of(); }

    /** Up to {@code max} recent nation-activity log lines for {@code nationId}. */
    default List<String> activityLogOf(UUID nationId, int max) { return List.of(); }

    // ── Staff actions ─────────────────────────────────────────────────────────────────────────────
    // Each approves or denies one pending item by its {@code UUID}, returning {@code true} on success.
    // Default no-ops so implementations that do not support staff actions stay source/binary compatible.

    /** Approve the pending war declared by {@code attackerId}. */
    default boolean approveWarByAttacker(UUID attackerId) { return false; }
    /** Deny the pending war declared by {@code attackerId}. */
    default boolean denyWarByAttacker(UUID attackerId) { return false; }
    /** Approve the pending nation whose founder is {@code founder}. */
    default boolean approveNationCreation(UUID founder) { return false; }
    /** Deny the pending nation whose founder is {@code founder}. */
    default boolean denyNationCreation(UUID founder) { return false; }
    /** Approve the redrawn banner awaiting sign-off for {@code nationId}. */
    default boolean approveBannerChange(UUID nationId) { return false; }
    /** Deny the redrawn banner awaiting sign-off for {@code nationId}. */
    default boolean denyBannerChange(UUID nationId) { return false; }

    // ── Nation actions (on behalf of a player) ────────────────────────────────────────────────────

    /**
     * Kick {@code targetPlayerName} out of {@code actorId}'s nation. Returns the outcome.
     */
    default NationActionResult kickMember(UUID actorId, String targetPlayerName) { return NationActionResult.UNAVAILABLE; }

    /**
     * Invite {@code targetPlayerName} to {@code actorId}'s nation. Returns the outcome.
     */
    default NationActionResult inviteMember(UUID actorId, String targetPlayerName) { return NationActionResult.UNAVAILABLE; }
}
