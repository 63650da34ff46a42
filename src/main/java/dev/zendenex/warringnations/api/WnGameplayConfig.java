package dev.zendenex.warringnations.api;

import dev.zendenex.warringnations.war.WarModel;

import java.util.List;

/**
 * Read-only view of the gameplay configuration.
 */
public interface WnGameplayConfig {

    // ---- Land ----------------------------------------------------------------------------------

    /** Base claims per member. */
    int claimsPerMemberBase();

    /** Maximum claims per member. */
    int claimsPerMemberMax();

    // ---- War, cooldown, and capture ------------------------------------------------------------

    /** Gap between war declarations, in ticks. */
    int warDeclarationCooldownTicks();

    /** Cooldown after a war ends, in ticks. */
    int warEndCooldownTicks();

    /** Decay rate of chunk strength. */
    double chunkStrengthDecayRate();

    /** Smallest member count allowed to declare war. */
    int minMembersToDeclarWar();

    /** The active war model. */
    WarModel warModel();

    /** Score required to win a war. */
    int warScoreToWin();

    /** Base chunk capture duration, in ticks. */
    int captureTicksBase();

    /** Siege hold duration, in ticks. */
    int siegeHoldTicks();

    /** Attrition points per tick. */
    int attritionPointsPerTick();

    /** Interval of attrition scoring, in ticks. */
    default int attritionScoreIntervalTicks() { return 20; }

    // ---- War preconditions ---------------------------------------------------------------------

    /** Maximum number of concurrent wars per nation. */
    default int maxConcurrentWarsPerNation() { return 3; }

    /** Claims required before war declaration is allowed. */
    default int minClaimsToDeclareWar() { return 0; }

    /** Whether war declarations are enabled. */
    default boolean warDeclarationsEnabled() { return true; }

    /** Minimum size parity ratio between the warring nations. */
    default double warSizeParityMinRatio() { return 0.0; }

    /** Claim cap of a solo nation. */
    default int soloClaimCap() { return 1; }

    // ---- Approval gates ------------------------------------------------------------------------

    /** Whether war declarations require approval. */
    default boolean requireWarApproval() { return false; }

    /** Whether nation creation requires approval. */
    default boolean requireNationApproval() { return false; }

    /** Whether founding a nation requires a linked account. */
    default boolean requireLinkedAccountForNationCreation() { return true; }

    /** Whether banner submissions require approval. */
    default boolean requireBannerApproval() { return false; }

    /** Whether FTB commands are suppressed. */
    default boolean suppressFtbCommands() { return false; }

    /** Whether claims must be contiguous. */
    default boolean requireContiguousClaims() { return false; }

    // ---- Economy and upkeep --------------------------------------------------------------------

    /** Whether economy features are enabled. */
    default boolean economyEnabled() { return true; }

    /** Economy provider id, or {@code auto}. */
    default String economyProviderId() { return "auto"; }

    /** XP awarded for each claimed chunk. */
    default int claimXpPerChunk() { return 10; }

    /** XP awarded for a war win. */
    default int warWinXp() { return 100; }

    /** Currency deposited into a treasury per XP gained. */
    default long treasuryDepositCurrencyPerXp() { return 500L; }

    /** XP granted for a diplomacy milestone. */
    default int diplomacyMilestoneXp() { return 50; }

    /** Cost of declaring a war. */
    default long warDeclarationCost() { return 0L; }

    /** Upkeep charged per claimed chunk per day. */
    default long claimUpkeepPerChunkPerDay() { return 0L; }

    // ---- Assets and leverage -------------------------------------------------------------------

    /** Protected assets each nation may hold. */
    default int maxProtectedAssetsPerNation() { return 5; }

    /** Maximum force-loaded chunks per nation. */
    default int maxForceLoadedChunksPerNation() { return 3; }

    /** Percentage of the treasury seized. */
    default int treasurySeizurePercent() { return 0; }

    /** Leverage normalizer. */
    default int leverageNormalizer() { return 40; }

    /** Leverage budget cap. */
    default int maxLeverageBudget() { return 100; }

    /** Leverage slack. */
    default double leverageSlack() { return 1.15; }

    // ---- Peace term weights --------------------------------------------------------------------

    /** Cost weight for cession. */
    default double cessionWeight() { return 3.0; }

    /** Cost weight for reparations. */
    default double reparationWeight() { return 0.6; }

    /** Cost weight for tribute. */
    default double tributeWeight() { return 25.0; }

    /** Cost weight for vassalage. */
    default double vassalageWeight() { return 60.0; }

    /** Cost weight for a DMZ. */
    default double dmzWeight() { return 1.5; }

    /** Dominance floor required for vassalage. */
    default double vassalageDominanceFloor() { return 0.75; }

    // ---- Peace term durations ------------------------------------------------------------------

    /** Tribute payment interval, in ticks. */
    default long tributeIntervalTicks() { return 24000; }

    /** Tribute duration, in ticks. */
    default long tributeDurationTicks() { return 168000; }

    /** Vassalage duration, in ticks. */
    default long vassalageDurationTicks() { return 168000; }

    /** DMZ duration, in ticks. */
    default long dmzDurationTicks() { return 72000; }

    /** Ultimatum threshold. */
    default double ultimatumThreshold() { return 0.6; }

    // ---- Negotiation and auto-resolve ----------------------------------------------------------

    /** Ultimatum grace period, in ticks. */
    default int ultimatumGraceTicks() { return 2400; }

    /** Peace negotiation window length, in ticks. */
    default int peaceNegotiationTicks() { return 6000; }

    /** Dominance threshold for auto-resolve. */
    default double autoResolveDominanceThreshold() { return 0.5; }

    /** Mediation overreach factor. */
    default double mediationOverreach() { return 1.3; }

    /** Annex percentage. */
    default int annexPercent() { return 50; }

    /** Post-war protection duration, in ticks. */
    default int postWarProtectionTicks() { return 6000; }

    // ---- Gameplay toggles ----------------------------------------------------------------------

    /** Whether friendly fire is allowed. */
    default boolean allowFriendlyFire() { return false; }

    /** Offline raid protection duration, in ticks. */
    default int offlineRaidProtectionTicks() { return 0; }

    /** Dimensions excluded from the mod. */
    default List<String> excludedDimensions() { return List.of(); }

    // ---- History limits ------------------------------------------------------------------------

    /** Maximum retained war-history entries. */
    default int warHistoryMaxEntries() { return 100; }

    /** Maximum retained diplomacy-history entries. */
    default int diplomacyHistoryMaxEntries() { return 100; }

    /** Maximum retained nation activity-log entries. */
    default int nationLogMaxEntries() { return 50; }

    /** Maximum retained history snapshots per nation. */
    default int nationHistoryMaxEntriesPerNation() { return 2880; }

    /** Maximum retained bet-history entries per player. */
    default int warBetHistoryMaxEntriesPerPlayer() { return 50; }

    /** Claimed chunks released per tick. */
    default int claimReleaseChunksPerTick() { return 5; }

    // ---- War votes -----------------------------------------------------------------------------

    /** Quorum percentage for war votes. */
    default double warVoteQuorumPercent() { return 50.0; }

    /** Approval percentage for war votes. */
    default double warVoteApprovalPercent() { return 50.0; }

    /** War vote timeout, in ticks. */
    default int warVoteTimeoutTicks() { return 6000; }

    // ---- Seasons, KOTH, and misc ---------------------------------------------------------------

    /** Season length, in ticks. */
    default long seasonLengthTicks() { return 0L; }

    /** Size of the season leaderboard. */
    default int seasonLeaderboardSize() { return 10; }

    /** Whether the home claim is protected from capture. */
    default boolean protectHomeClaimFromCapture() { return false; }

    /** KOTH reward amount. */
    default long kothRewardAmount() { return 0L; }

    /** Whether KOTH is enabled. */
    default boolean kothEnabled() { return true; }

    /** Whether claims are protected from the environment. */
    default boolean claimEnvironmentProtection() { return true; }

    /** Base conquest score. */
    default int conquestScoreBase() { return 20; }

    /** Home teleport channel duration, in ticks. */
    default int homeTeleportChannelTicks() { return 100; }

    /** Whether the rank tag is shown. */
    default boolean showRankTag() { return true; }

    /** Whether the nation tag is shown as a suffix. */
    default boolean nationTagAsSuffix() { return false; }

    // ---- Feature gates -------------------------------------------------------------------------

    /** When true, nation commands must be prefixed with a namespace. */
    default boolean commandNamespacePrefixEnabled() { return false; }

    /** Whether book applications are enabled. */
    default boolean bookApplicationsEnabled() { return false; }

    /** Whether banner claiming is enabled. */
    default boolean bannerClaimingEnabled() { return false; }

    /** Whether nation banners are present in the world. */
    default boolean nationBannerWorldPresenceEnabled() { return false; }

    /** Whether war can be declared with a goat horn. */
    default boolean goatHornWarDeclarationEnabled() { return false; }

    /** Goat-horn war declaration radius, in chunks. */
    default int goatHornWarDeclarationRadiusChunks() { return 3; }

    /** Whether LuckPerms groups are synchronized. */
    default boolean syncLuckPermsGroups() { return false; }

    /** Whether war sound effects are enabled. */
    default boolean warSoundEffectsEnabled() { return true; }

    /** Whether war kill announcements are enabled. */
    default boolean warKillAnnouncementsEnabled() { return true; }

    /** Whether capitals are enabled. */
    default boolean capitalsEnabled() { return false; }

    /** Cooldown for capital moves, in minutes. */
    default int capitalMoveCooldownMinutes() { return 720; }

    /** Capital income per day. */
    default long capitalIncomePerDay() { return 100L; }

    /** Whether capturing a capital ends the war. */
    default boolean capitalCaptureEndsWar() { return false; }

    /** Whether bounties are enabled. */
    default boolean bountiesEnabled() { return true; }

    /** Whether villages are enabled. */
    default boolean villagesEnabled() { return false; }

    /** Maximum claimed chunks for one village. */
    default int villageMaxClaims() { return 16; }

    /** Village siege duration, in seconds. */
    default int villageSiegeSeconds() { return 300; }

    /** Village siege immunity, in minutes. */
    default int villageSiegeImmunityMinutes() { return 60; }

    /** Maximum village siege progress per second. */
    default int villageSiegeMaxProgressPerSecond() { return 3; }

    /** Village siege progress decay per second. */
    default int villageSiegeDecayPerSecond() { return 1; }

    /** Whether rebellions are enabled. */
    default boolean rebellionsEnabled() { return false; }

    /** Minimum number of rebellion participants. */
    default int rebellionMinParticipants() { return 2; }

    /** Minimum fraction of rebellion participants. */
    default double rebellionMinParticipantFraction() { return 0.34; }

    /** Minimum rebellion duration, in minutes. */
    default int rebellionMinMinutes() { return 10; }

    // ---- Runtime gates -------------------------------------------------------------------------

    /** Whether players can create nations. */
    default boolean playerCreationEnabled() { return true; }

    /** Whether join requests are enabled. */
    default boolean joinRequestsEnabled() { return true; }

    /** Maximum number of co-leaders. */
    default int maxCoLeaders() { return 4; }

    /** Maximum number of application questions. */
    default int maxApplicationQuestions() { return 5; }

    /** Whether Wither spawns are blocked. */
    default boolean blockWitherSpawns() { return false; }

    /** Whether the raid curfew is enabled. */
    default boolean raidCurfewEnabled() { return false; }

    /** Raid curfew start time, for example 22:00. */
    default String raidCurfewStart() { return "22:00"; }

    /** Raid curfew end time, for example 06:00. */
    default String raidCurfewEnd() { return "06:00"; }

    /** Time zone id of the raid curfew. */
    default String raidCurfewTimeZone() { return "UTC"; }

    /** AFK threshold during chunk capture, in seconds. */
    default int chunkCaptureAfkThresholdSeconds() { return 60; }

    /** Lower Y bound for chunk capture. */
    default int chunkCaptureMinY() { return Integer.MIN_VALUE; }

    /** Upper Y bound for chunk capture. */
    default int chunkCaptureMaxY() { return Integer.MAX_VALUE; }

    /** Whether capturing players glow. */
    default boolean chunkCaptureGlowEnabled() { return true; }

    /** Whether nation capes are enabled. */
    default boolean nationCapesEnabled() { return false; }

    /** Whether nation capes are only shown during war. */
    default boolean nationCapesWarOnly() { return false; }
}
