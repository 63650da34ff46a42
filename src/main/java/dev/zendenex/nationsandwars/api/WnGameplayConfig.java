/*
 * Gameplay tuning contract. Every implementation must supply the eleven abstract values, while
 * every other setting is a default method that an implementation can override. The three history
 * caps near the end are read by the world-state constructor to size its bounded stores.
 */
package dev.zendenex.nationsandwars.api;

import dev.zendenex.nationsandwars.war.WarModel;

import java.util.List;

public interface WnGameplayConfig {
    int claimsPerMemberBase();
    int claimsPerMemberMax();
    int warDeclarationCooldownTicks();
    int warEndCooldownTicks();
    double chunkStrengthDecayRate();
    int minMembersToDeclarWar();
    WarModel warModel();
    int warScoreToWin();
    int captureTicksBase();
    int siegeHoldTicks();
    int attritionPointsPerTick();

    /**
     * From here on, an implementation overrides only what it changes. For example,
     * maxConcurrentWarsPerNation returns 3 unless overridden.
     */
    default int maxConcurrentWarsPerNation() { return 3; }
    default int minClaimsToDeclareWar() { return 0; }
    default boolean warDeclarationsEnabled() { return true; }
    default double warSizeParityMinRatio() { return 0.0; }
    default int soloClaimCap() { return 1; }
    default boolean requireWarApproval() { return false; }
    default boolean requireNationApproval() { return false; }
    default boolean requireBannerApproval() { return false; }
    default boolean requireContiguousClaims() { return false; }
    default boolean economyEnabled() { return true; }
    default int claimXpPerChunk() { return 10; }
    default long warDeclarationCost() { return 0L; }
    default long claimUpkeepPerChunkPerDay() { return 0L; }
    default int maxProtectedAssetsPerNation() { return 5; }
    default int treasurySeizurePercent() { return 0; }

    // ── Peace leverage / negotiation ──────────────────────────────────────────────
    default int leverageNormalizer() { return 40; }
    /**
     * Peace-term weights and durations. With the defaults, tribute spans 168000 / 24000 = 7
     * intervals, vassalage lasts as long as tribute, and the dmz term is three intervals, 72000
     * ticks.
     */
    default int maxLeverageBudget() { return 100; }
    default double leverageSlack() { return 1.15; }
    default double cessionWeight() { return 3.0; }
    default double reparationWeight() { return 0.6; }
    default double tributeWeight() { return 25.0; }
    default double vassalageWeight() { return 60.0; }
    default double dmzWeight() { return 1.5; }
    default double vassalageDominanceFloor() { return 0.75; }
    default long tributeIntervalTicks() { return 24000L; }
    default long tributeDurationTicks() { return 168000L; }
    default long vassalageDurationTicks() { return 168000L; }
    default long dmzDurationTicks() { return 72000L; }
    default double ultimatumThreshold() { return 0.6; }
    default int ultimatumGraceTicks() { return 2400; }
    default int peaceNegotiationTicks() { return 6000; }
    default double autoResolveDominanceThreshold() { return 0.5; }
    default double mediationOverreach() { return 1.3; }

    default int annexPercent() { return 50; }
    default int postWarProtectionTicks() { return 6000; }
    default boolean allowFriendlyFire() { return false; }
    default int offlineRaidProtectionTicks() { return 0; }
    default List<String> excludedDimensions() { return List.of(); }

    /**
     * Vote thresholds are given as percentages and default to 50.0 each; the vote timeout defaults
     * to 6000 ticks.
     */
    default double warVoteQuorumPercent() { return 50.0; }
    default double warVoteApprovalPercent() { return 50.0; }
    default int warVoteTimeoutTicks() { return 6000; }

    default long seasonLengthTicks() { return 0L; }
    default int seasonLeaderboardSize() { return 10; }
    default boolean protectHomeClaimFromCapture() { return false; }
    default long kothRewardAmount() { return 0L; }
    default boolean claimEnvironmentProtection() { return true; }

    default int conquestScoreBase() { return 20; }
    default int homeTeleportChannelTicks() { return 100; }

    default boolean showRankTag() { return true; }
    default boolean nationTagAsSuffix() { return false; }

    /**
     * Size caps for the war history, diplomacy history and nation log stores. They are read once
     * when the world state is constructed, so a value returned later does not resize stores
     * already built.
     */
    default int warHistoryMaxEntries() { return 100; }
    default int diplomacyHistoryMaxEntries() { return 100; }
    default int nationLogMaxEntries() { return 50; }

    default int claimReleaseChunksPerTick() { return 5; }

    /**
     * These feature toggles all default to off, and the goat-horn radius defaults to 3 chunks.
     */
    default boolean commandNamespacePrefixEnabled() { return false; }
    default boolean bookApplicationsEnabled() { return false; }
    default boolean bannerClaimingEnabled() { return false; }
    default boolean goatHornWarDeclarationEnabled() { return false; }
    default int goatHornWarDeclarationRadiusChunks() { return 3; }
}
