/*
 * Defines the server-side gameplay settings as a NeoForge ModConfigSpec and exposes each one
 * through the WnGameplayConfig interface. A static initializer runs the nested Vals constructor
 * against one builder, which registers every setting under a named section, and then builds SPEC
 * from that same builder. The resulting handles live in the single static VALS instance, which
 * ALL_VALUES then scans by reflection to index every handle by its dotted section path. Accessor
 * instances carry no state of their own. Every getter reads the shared handle at call time, and
 * when that read throws it returns a hard-coded literal that mirrors the declared default.
 */
package dev.zendenex.warringnations.config;

import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.war.WarModel;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Gameplay-tunable server settings, backed by a {@link ModConfigSpec}. Read them through the
 * {@link WnGameplayConfig} interface (use {@link #get()}); every getter falls back to its
 * default if the config value can't be read.
 */
public final class WnServerConfig implements WnGameplayConfig {

    /**
     * Holds one ConfigValue handle per setting, each assigned exactly once by the builder calls in
     * the constructor. The order of these field declarations has no effect on the config layout,
     * which follows the push and pop order in the constructor instead. The section comments below
     * group fields by topic, but several fields are actually registered in a different section
     * than their group suggests. buildAllValues scans these fields by reflection, so any
     * ConfigValue field added here appears in ALL_VALUES automatically.
     */
    private static final class Vals {
        // ---- Claims ----
        final ModConfigSpec.IntValue claimsPerMemberBase;
        /**
         * The range is 1..4096, wider than the base's 1..512. The spec checks each value against
         * its own range only, so neither range is checked against the other.
         */
        final ModConfigSpec.IntValue claimsPerMemberMax;
        /**
         * Of the three numeric claim caps, this is the only one whose range starts at 0, so 0 is
         * accepted here while claimsPerMemberBase and claimsPerMemberMax both require at least 1.
         * Its getter is placed among the war accessors below, but it reads claims.soloClaimCap.
         */
        final ModConfigSpec.IntValue soloClaimCap;
        final ModConfigSpec.BooleanValue requireContiguousClaims;

        // ---- War ----
        final ModConfigSpec.IntValue warDeclarationCooldownTicks;
        /**
         * Registered under the key endCooldownTicks rather than the field name, so its dotted path
         * is war.endCooldownTicks. Likewise, warDeclarationCooldownTicks is stored as
         * war.declarationCooldownTicks, and ALL_VALUES is keyed by those stored paths.
         */
        final ModConfigSpec.IntValue warEndCooldownTicks;
        /**
         * Declared among the war fields but defined inside the territory section, so its path is
         * territory.chunkStrengthDecayRate.
         */
        final ModConfigSpec.DoubleValue chunkStrengthDecayRate;
        /**
         * The field name, the config key and the interface method all share this exact spelling.
         * Renaming any one of them changes either the stored key or the override it implements.
         */
        final ModConfigSpec.IntValue minMembersToDeclarWar;
        /**
         * Stored as a plain String rather than as the enum. defineInList limits which strings are
         * accepted, and warModel() converts the text to WarModel on every read.
         */
        final ModConfigSpec.ConfigValue<String> warModel;
        final ModConfigSpec.IntValue warScoreToWin;
        final ModConfigSpec.IntValue captureTicksBase;
        final ModConfigSpec.IntValue siegeHoldTicks;
        final ModConfigSpec.IntValue attritionPointsPerTick;
        final ModConfigSpec.IntValue attritionScoreIntervalTicks;
        final ModConfigSpec.IntValue maxConcurrentWarsPerNation;
        final ModConfigSpec.IntValue minClaimsToDeclareWar;
        final ModConfigSpec.BooleanValue warDeclarationsEnabled;
        /**
         * A ratio, not a percent. The 0.0 default turns the check off.
         */
        final ModConfigSpec.DoubleValue warSizeParityMinRatio;
        final ModConfigSpec.BooleanValue requireWarApproval;
        final ModConfigSpec.BooleanValue requireNationApproval;
        /**
         * Kept in the war section even though it gates nation creation, so its path is
         * war.requireLinkedAccountForNationCreation.
         */
        final ModConfigSpec.BooleanValue requireLinkedAccountForNationCreation;
        final ModConfigSpec.BooleanValue requireBannerApproval;
        final ModConfigSpec.BooleanValue suppressFtbCommands;
        /**
         * Measured in server ticks at 20 per second, so 72000 would give one hour of protection.
         * The 0 default leaves the protection off.
         */
        final ModConfigSpec.IntValue offlineRaidProtectionTicks;
        /**
         * Typed as a list of some String subtype because that is the type defineListAllowEmpty
         * returns. The getter narrows it to List<String>.
         */
        final ModConfigSpec.ConfigValue<List<? extends String>> excludedDimensions;
        /**
         * Percent values from 0.0 to 100.0, so 50.0 means half. Compare
         * rebellionMinParticipantFraction, which expresses a share as 0.0..1.0 instead.
         */
        final ModConfigSpec.DoubleValue warVoteQuorumPercent;
        final ModConfigSpec.DoubleValue warVoteApprovalPercent;
        final ModConfigSpec.IntValue warVoteTimeoutTicks;

        // ---- Season ----
        final ModConfigSpec.LongValue seasonLengthTicks;
        /**
         * Lives in the season section. A value of 0 is inside its 0..1000 range.
         */
        final ModConfigSpec.IntValue seasonLeaderboardSize;

        // ---- Outcome ----
        final ModConfigSpec.BooleanValue protectHomeClaimFromCapture;
        /**
         * Defined in a koth section of its own, together with kothEnabled, not in outcome.
         */
        final ModConfigSpec.LongValue kothRewardAmount;
        final ModConfigSpec.BooleanValue kothEnabled;
        /**
         * One of the two fields that actually sit in the outcome section, together with
         * postWarProtectionTicks. protectHomeClaimFromCapture, listed beside them, is defined
         * under territory.
         */
        final ModConfigSpec.IntValue annexPercent;
        final ModConfigSpec.IntValue postWarProtectionTicks;

        // ---- Combat policy ----
        final ModConfigSpec.BooleanValue allowFriendlyFire;
        /**
         * Defined in the combat section, alongside allowFriendlyFire and conquestScoreBase.
         */
        final ModConfigSpec.BooleanValue claimEnvironmentProtection;
        final ModConfigSpec.IntValue conquestScoreBase;

        // ---- Claims / home interaction ----
        final ModConfigSpec.IntValue homeTeleportChannelTicks;

        // ---- Display (chat/tab-list) ----
        final ModConfigSpec.BooleanValue showRankTag;
        /**
         * Like showRankTag and the two cape flags, this is a boolean in the display section whose
         * default is repeated in its getter's fallback.
         */
        final ModConfigSpec.BooleanValue nationTagAsSuffix;
        final ModConfigSpec.BooleanValue nationCapesEnabled;
        /**
         * Only narrows nationCapesEnabled. Both flags are stored separately, and the config does
         * not combine them.
         */
        final ModConfigSpec.BooleanValue nationCapesWarOnly;

        // ---- Economy / treasury / wartime economic effects ----
        final ModConfigSpec.BooleanValue economyEnabled;
        /**
         * A free-form string with no validator, so any text is accepted. Only the literal default
         * "auto" is also repeated as the getter fallback.
         */
        final ModConfigSpec.ConfigValue<String> economyProviderId;
        final ModConfigSpec.IntValue claimXpPerChunk;
        final ModConfigSpec.IntValue warWinXp;
        final ModConfigSpec.LongValue treasuryDepositCurrencyPerXp;
        final ModConfigSpec.IntValue diplomacyMilestoneXp;
        final ModConfigSpec.LongValue warDeclarationCost;
        final ModConfigSpec.LongValue claimUpkeepPerChunkPerDay;
        final ModConfigSpec.IntValue maxProtectedAssetsPerNation;
        /**
         * Grouped with economy here but defined inside the claims section, so its path is
         * claims.maxForceLoadedChunksPerNation.
         */
        final ModConfigSpec.IntValue maxForceLoadedChunksPerNation;
        final ModConfigSpec.IntValue treasurySeizurePercent;

        // ---- Peacemaking (negotiated war endings) ----
        final ModConfigSpec.IntValue leverageNormalizer;
        /**
         * A plain integer budget from 0 to 1000000. The weights below are priced in the same
         * budget units.
         */
        final ModConfigSpec.IntValue maxLeverageBudget;
        final ModConfigSpec.DoubleValue leverageSlack;
        final ModConfigSpec.DoubleValue cessionWeight;
        final ModConfigSpec.DoubleValue reparationWeight;
        final ModConfigSpec.DoubleValue tributeWeight;
        final ModConfigSpec.DoubleValue vassalageWeight;
        final ModConfigSpec.DoubleValue dmzWeight;
        final ModConfigSpec.DoubleValue vassalageDominanceFloor;
        final ModConfigSpec.LongValue tributeIntervalTicks;
        final ModConfigSpec.LongValue tributeDurationTicks;
        final ModConfigSpec.LongValue vassalageDurationTicks;
        final ModConfigSpec.LongValue dmzDurationTicks;
        /**
         * Shares the 0.0..1.0 dominance scale used by vassalageDominanceFloor and
         * autoResolveDominanceThreshold.
         */
        final ModConfigSpec.DoubleValue ultimatumThreshold;
        final ModConfigSpec.IntValue ultimatumGraceTicks;
        final ModConfigSpec.IntValue peaceNegotiationTicks;
        final ModConfigSpec.DoubleValue autoResolveDominanceThreshold;
        final ModConfigSpec.DoubleValue mediationOverreach;

        /**
         * The five retention caps all have a minimum of 1, so no history store can be configured
         * to keep zero entries.
         */
        final ModConfigSpec.IntValue warHistoryMaxEntries;
        final ModConfigSpec.IntValue diplomacyHistoryMaxEntries;
        final ModConfigSpec.IntValue nationLogMaxEntries;
        final ModConfigSpec.IntValue nationHistoryMaxEntriesPerNation;
        final ModConfigSpec.IntValue warBetHistoryMaxEntriesPerPlayer;
        /**
         * Defined in the history section although it sets a per-tick work rate rather than a
         * retention size.
         */
        final ModConfigSpec.IntValue claimReleaseChunksPerTick;
        /**
         * The only setting in the commands section.
         */
        final ModConfigSpec.BooleanValue commandNamespacePrefixEnabled;
        final ModConfigSpec.BooleanValue bookApplicationsEnabled;
        final ModConfigSpec.BooleanValue bannerClaimingEnabled;
        final ModConfigSpec.BooleanValue nationBannerWorldPresenceEnabled;
        final ModConfigSpec.BooleanValue goatHornWarDeclarationEnabled;
        final ModConfigSpec.IntValue goatHornWarDeclarationRadiusChunks;
        /**
         * This and the next two booleans share one section, so the sound and kill-announcement
         * toggles have dotted paths under that section's key rather than a war-related one.
         */
        final ModConfigSpec.BooleanValue syncLuckPermsGroups;
        final ModConfigSpec.BooleanValue warSoundEffectsEnabled;
        final ModConfigSpec.BooleanValue warKillAnnouncementsEnabled;
        /**
         * The capital toggles and amounts form their own capitals section. Two of them depend on
         * this flag per their descriptions.
         */
        final ModConfigSpec.BooleanValue capitalsEnabled;
        final ModConfigSpec.IntValue capitalMoveCooldownMinutes;
        final ModConfigSpec.LongValue capitalIncomePerDay;
        final ModConfigSpec.BooleanValue capitalCaptureEndsWar;
        /**
         * The only setting in the bounty section.
         */
        final ModConfigSpec.BooleanValue bountiesEnabled;
        final ModConfigSpec.BooleanValue villagesEnabled;
        final ModConfigSpec.IntValue villageMaxClaims;
        final ModConfigSpec.IntValue villageSiegeSeconds;
        final ModConfigSpec.IntValue villageSiegeImmunityMinutes;
        final ModConfigSpec.IntValue villageSiegeMaxProgressPerSecond;
        final ModConfigSpec.IntValue villageSiegeDecayPerSecond;
        /**
         * Starts the access section, which also holds joinRequestsEnabled, maxCoLeaders and
         * maxApplicationQuestions.
         */
        final ModConfigSpec.BooleanValue playerCreationEnabled;
        final ModConfigSpec.BooleanValue joinRequestsEnabled;
        final ModConfigSpec.IntValue maxCoLeaders;
        final ModConfigSpec.IntValue maxApplicationQuestions;
        final ModConfigSpec.BooleanValue rebellionsEnabled;
        final ModConfigSpec.IntValue rebellionMinParticipants;
        final ModConfigSpec.DoubleValue rebellionMinParticipantFraction;
        final ModConfigSpec.IntValue rebellionMinMinutes;
        final ModConfigSpec.BooleanValue blockWitherSpawns;
        /**
         * The three curfew strings that follow are defined with plain define and no validator. Any
         * text is stored, and the HH:mm and zone formats are only checked by whatever code parses
         * them.
         */
        final ModConfigSpec.BooleanValue raidCurfewEnabled;
        final ModConfigSpec.ConfigValue<String> raidCurfewStart;
        final ModConfigSpec.ConfigValue<String> raidCurfewEnd;
        final ModConfigSpec.ConfigValue<String> raidCurfewTimeZone;
        /**
         * The chunkCapture section groups the capture-headcount filters: AFK time, Y band and the
         * glow toggle.
         */
        final ModConfigSpec.IntValue chunkCaptureAfkThresholdSeconds;
        final ModConfigSpec.IntValue chunkCaptureMinY;
        final ModConfigSpec.IntValue chunkCaptureMaxY;
        final ModConfigSpec.BooleanValue chunkCaptureGlowEnabled;

        // ---- Metrics (bStats) ----
        final ModConfigSpec.BooleanValue metricsEnabled;

        /**
         * Each push opens a section whose name becomes the first path segment for every define
         * until the matching pop. Every push here is closed before the next one, so every key is
         * exactly two segments deep, for example claims.soloClaimCap. The comment call applies
         * only to the define that immediately follows it.
         */
        Vals(ModConfigSpec.Builder b) {
            b.push("claims");
            // defineInRange takes the key, the default, then the minimum and maximum. Here 8 is
            // the default and 1..512 the accepted range. The getter repeats the 8 as its fallback,
            // so a new default has to be changed in both places.
            claimsPerMemberBase = b.comment("Base claims per member")
                    .defineInRange("claimsPerMemberBase", 8, 1, 512);
            claimsPerMemberMax = b.comment("Hard cap on total claims per nation")
                    .defineInRange("claimsPerMemberMax", 64, 1, 4096);
            // The minimum of 0 lets a server set this cap to 0. With the other two claim settings,
            // the minimum is 1.
            soloClaimCap = b.comment("Claim cap for a player who hasn't joined or founded a nation")
                    .defineInRange("soloClaimCap", 1, 0, 4096);
            // Boolean defines take only a key and a default. They have no range, and the getter
            // fallback repeats false.
            requireContiguousClaims = b.comment("Require voluntary claims to border your nation's existing territory in the same dimension (anti-grief)")
                    .define("requireContiguousClaims", false);
            // The maximum of 4096 matches the other per-nation chunk caps in this file. The
            // default is 3.
            maxForceLoadedChunksPerNation = b.comment(
                    "How many of a nation's own claimed chunks may be force-loaded (kept ticking with nobody nearby, /forceload) at once. A real ongoing server-performance cost, so kept small.")
                    .defineInRange("maxForceLoadedChunksPerNation", 3, 0, 4096);
            // The validator accepts only String elements, and null fails instanceof, so a null
            // entry is rejected. The getter's List.copyOf refuses nulls, so it never meets one
            // from a valid config. defineListAllowEmpty also accepts an empty list, which is the
            // default.
            excludedDimensions = b.comment(
                            "Dimension IDs (e.g. \"vaultmc:the_vault\") where no chunk can ever be claimed by any nation, and so is never contested by any war either. "
                                    + "Empty by default.")
                    .defineListAllowEmpty("excludedDimensions", List.of(), o -> o instanceof String);
            // Closes the claims section. Without this pop, the war keys would nest one level
            // deeper as claims.war.*.
            b.pop();

            b.push("war");
            // Stored under the key declarationCooldownTicks. The minimum of 0 permits a war to
            // start immediately after declaration. The default 2400 ticks divided by 20 ticks per
            // second gives 120 seconds.
            warDeclarationCooldownTicks = b.comment("Ticks between war declaration and war start (2400 = 2 min)")
                    .defineInRange("declarationCooldownTicks", 2400, 0, Integer.MAX_VALUE);
            // The minimum here is 1, unlike the declaration cooldown's 0. At 20 ticks per second,
            // 144000 ticks is 7200 seconds.
            warEndCooldownTicks = b.comment("Ticks until a war times out (144000 = 2 hours)")
                    .defineInRange("endCooldownTicks", 144000, 1, Integer.MAX_VALUE);
            // The range is 1..100 members. The default of 1 means any nation, even one with a
            // single member, passes this gate.
            minMembersToDeclarWar = b.comment("Minimum members a nation must have to declare war")
                    .defineInRange("minMembersToDeclarWar", 1, 1, 100);
            // The allowed strings are the names of every WarModel constant, read from the enum
            // itself. Adding or renaming a constant therefore changes the accepted set without any
            // edit here. The default "CHUNK_CAPTURE" has to stay one of those names, and it
            // matches the getter's fallback.
            warModel = b.comment("War model: CHUNK_CAPTURE, ATTRITION, SIEGE, OBJECTIVES, NEGOTIATED")
                    .defineInList("warModel", "CHUNK_CAPTURE",
                            Arrays.stream(WarModel.values()).map(Enum::name).toList());
            // A positive score from 1 to 10000. The getter falls back to the same 100.
            warScoreToWin = b.comment("Score threshold to win a war (CHUNK_CAPTURE, ATTRITION, OBJECTIVES)")
                    .defineInRange("warScoreToWin", 100, 1, 10000);
            // The upper bound of 72000 ticks equals one hour of real time at 20 ticks per second.
            // The default of 200 ticks is 10 seconds.
            captureTicksBase = b.comment("Ticks required to capture one chunk. Currently has no effect on "
                                    + "any active war model -- every composable war type (including chunk_capture) reads its own "
                                    + "captureTicksBase from its war-type formula file instead. Kept for old configs and possible "
                                    + "legacy-model revival; edit the war-type json to actually change capture speed.")
                    .defineInRange("captureTicksBase", 200, 1, 72000);
            // 12000 ticks is 600 seconds, or ten minutes.
            siegeHoldTicks = b.comment("Ticks attacker must hold defender home to win a SIEGE war. Currently "
                            + "has no effect -- the SIEGE war model runs through the composable 'breach' war type, which uses its "
                            + "own keepHoldTicks formula instead. Kept for old configs; edit war_types/breach.json to actually "
                            + "change hold-time.")
                    .defineInRange("siegeHoldTicks", 12000, 1, Integer.MAX_VALUE);
            attritionPointsPerTick = b.comment("War-score points per enemy-owned chunk a side has presence in, "
                            + "per scoring interval (ATTRITION, NEGOTIATED). Currently has no effect -- both war models run "
                            + "through composable engines with their own formula-driven scoring instead. Kept for old configs; "
                            + "edit the relevant war-type json to actually change scoring.")
                    .defineInRange("attritionPointsPerTick", 1, 0, 10000);
            // The minimum of 1 means the interval can never be zero ticks. The default of 20
            // equals one second.
            attritionScoreIntervalTicks = b.comment("How often, in ticks, the legacy (pre-composable) "
                            + "ATTRITION/NEGOTIATED war engine re-scores presence and hands out attritionPointsPerTick. "
                            + "Currently has no effect -- that legacy engine no longer runs; every war goes through the "
                            + "composable war-type-file system, which exposes the same idea per-type as that file's own "
                            + "attritionScoreInterval/negotiatedScoreInterval formula instead. Kept for old configs.")
                    .defineInRange("attritionScoreIntervalTicks", 20, 1, Integer.MAX_VALUE);
            // The range is 1..100, so every nation may always hold at least one active war.
            maxConcurrentWarsPerNation = b.comment("Maximum simultaneous active wars per nation")
                    .defineInRange("maxConcurrentWarsPerNation", 3, 1, 100);
            // The default of 0 places no claim requirement on declaring war.
            minClaimsToDeclareWar = b.comment("Minimum claimed chunks a nation must own to declare war")
                    .defineInRange("minClaimsToDeclareWar", 0, 0, 4096);
            warDeclarationsEnabled = b.comment(
                            "Master switch: false blocks /wn war declare and declare-as outright, before any other gate. "
                                    + "Nations, claims, and diplomacy keep working; only starting a war is disabled.")
                    .define("warDeclarationsEnabled", true);
            // Example of the comparison its description gives: with the ratio set to 2.0, a
            // declarer of 9 members against a target of 4 has 9 greater than 2.0 × 4 = 8 and is
            // blocked, while a declarer of 8 members is not.
            warSizeParityMinRatio = b.comment(
                            "Blocks a declaration when the declarer's member count is more than this many times the target's. "
                                    + "0 disables the check.")
                    .defineInRange("warSizeParityMinRatio", 0.0, 0.0, 1000.0);
            // Defaults to true both here and in the getter. requireNationApproval and
            // requireBannerApproval below follow the same default.
            requireWarApproval = b.comment("Require staff to approve war declarations (/wn admin war approve) before the countdown starts")
                    .define("requireWarApproval", true);
            requireNationApproval = b.comment(
                            "Require staff to approve nation creation (/wn admin nation approve <player>) before the nation is founded")
                    .define("requireNationApproval", true);
            requireLinkedAccountForNationCreation = b.comment(
                            "Require the founder to already have a linked Discord account (see wn-discord's "
                                    + "/account link) before founding a nation. Only has an effect while wn-discord is "
                                    + "installed and connected -- a server without it sees no behavior change regardless of "
                                    + "this value, since nothing exists to check the link against. Default true "
                                    + "(assumes wn-discord is the common case).")
                    .define("requireLinkedAccountForNationCreation", true);
            requireBannerApproval = b.comment(
                            "Require staff to approve a nation's custom-painted banner (/wn admin banner approve <nation>) "
                                    + "before it replaces the current one")
                    .define("requireBannerApproval", true);
            // A boolean with a false default, also repeated in its getter fallback.
            suppressFtbCommands = b.comment(
                            "Strip FTB Teams' and FTB Chunks' own top-level commands (/ftbteams, /ftbteams_add_fake_player, "
                                    + "/ftbchunks, /create_gui, /chunks) once they finish registering, since those mods' own "
                                    + "commands let a player found a team or claim/unclaim land straight through them, bypassing "
                                    + "every WN gate (requireNationApproval, requireLinkedAccountForNationCreation, claim "
                                    + "protection). Safe to enable: WN's own FTB integration talks to FTB Teams'/FTB Chunks' "
                                    + "Java API directly, never through their commands. Does not touch either mod's other "
                                    + "commands (e.g. FTB Chunks' waypoint/loaded-chunk commands) or GUI screens. "
                                    + "Default false (opt in deliberately).")
                    .define("suppressFtbCommands", false);
            // Its range starts at 0, and 0 is also the default and the getter's fallback, so
            // protection is off out of the box.
            offlineRaidProtectionTicks = b.comment(
                            "Grace window, in ticks, during which a nation with no member online anywhere is immune to "
                                    + "every composable war engine's capture progress. Measured from the last member's most "
                                    + "recent login/logout. 0 disables offline raid protection.")
                    .defineInRange("offlineRaidProtectionTicks", 0, 0, Integer.MAX_VALUE);
            // Example of the scale: with 10 members and the default 50.0, quorum corresponds to a
            // turnout of 5 members.
            warVoteQuorumPercent = b.comment(
                            "Percent of a nation's members who must vote before a war-declaration vote can resolve, "
                                    + "for nations with warVoteRequired on")
                    .defineInRange("warVoteQuorumPercent", 50.0, 0.0, 100.0);
            // This percent is taken over votes cast, not over all members. For example, 3 yes
            // votes out of 5 cast is 60.0.
            warVoteApprovalPercent = b.comment(
                            "Percent of CAST votes that must be yes for a war-declaration vote to pass once quorum is met")
                    .defineInRange("warVoteApprovalPercent", 50.0, 0.0, 100.0);
            // The minimum of 20 ticks keeps a vote open for at least one second.
            warVoteTimeoutTicks = b.comment(
                            "Ticks a live war-declaration vote stays open before it's tallied on whatever turnout it "
                                    + "has (6000 = 5 min)")
                    .defineInRange("warVoteTimeoutTicks", 6000, 20, Integer.MAX_VALUE);
            b.pop();

            b.push("season");
            // A LongValue, so it allows far more ticks than an int. For example, 30 in-game days
            // is 30 × 24000 = 720000 ticks. The default 0L is written as a long, and the getter's
            // fallback is too.
            seasonLengthTicks = b.comment(
                            "Ticks between automatic seasonal wipes (releases every nation's claims, zeroes treasury, "
                                    + "resets progression, archives a leaderboard first). 0 disables automatic seasons; "
                                    + "/wn admin season wipe always works regardless.")
                    .defineInRange("seasonLengthTicks", 0L, 0, Long.MAX_VALUE);
            // Its minimum of 0 is inside the range, so an archived leaderboard can be configured
            // to hold no nations.
            seasonLeaderboardSize = b.comment(
                            "How many top nations (by claim count) are captured in each archived season's leaderboard")
                    .defineInRange("seasonLeaderboardSize", 10, 0, 1000);
            b.pop();

            b.push("outcome");
            // The range is 0..100 percent.
            annexPercent = b.comment(
                            "Percent of loser claims annexed by winner on a decisive win. Currently has no effect -- "
                                    + "annexation is now decided per composable war type (see each war_types/*.json's own "
                                    + "annex terms) instead of this one global percent. Kept for old configs.")
                    .defineInRange("annexPercent", 50, 0, 100);
            // The default 6000 ticks is five minutes of real time.
            postWarProtectionTicks = b.comment(
                            "Ticks of re-declaration immunity granted to the loser after a war. Currently has no "
                                    + "effect -- nothing in the composable war engine reads it. Kept for old configs; "
                                    + "offlineRaidProtectionTicks (war section) is the setting that actually shields a "
                                    + "recently-warred nation today.")
                    .defineInRange("postWarProtectionTicks", 6000, 0, Integer.MAX_VALUE);
            b.pop();

            b.push("combat");
            // The combat section opens with this boolean and also holds claimEnvironmentProtection
            // and conquestScoreBase.
            allowFriendlyFire = b.comment("Whether allied nation members can damage each other")
                    .define("allowFriendlyFire", false);
            claimEnvironmentProtection = b.comment("Shield claimed land from explosions, cross-border pistons, mob block-breaking and trampling")
                    .define("claimEnvironmentProtection", true);
            // Worked from its description: with the default 20 and a defender tier weight of 2,
            // the attacker's threshold is 20 × 2 = 40 points.
            conquestScoreBase = b.comment(
                            "CONQUEST base score; attacker win threshold = this * defender tier weight, points per capture = "
                                    + "attacker tier weight. Currently has no effect -- CONQUEST runs through the composable "
                                    + "war-type-file system, which reads its own scoreLimit/tier formulas from war_types/conquest.json "
                                    + "instead. Kept for old configs.")
                    .defineInRange("conquestScoreBase", 20, 1, 100000);
            b.pop();

            b.push("territory");
            // A DoubleValue from 0.0 to 1.0 whose default is 0.01. It is stored under territory
            // even though the field sits with war.
            chunkStrengthDecayRate = b.comment(
                            "Strength decay rate per tick for unclaimed/inactive chunks. Currently has no effect -- "
                                    + "reserved for a chunk-strength mechanic that hasn't been built yet.")
                    .defineInRange("chunkStrengthDecayRate", 0.01, 0.0, 1.0);
            // The maximum of 72000 ticks is one hour. The minimum of 0 is the value the
            // description treats as instant.
            homeTeleportChannelTicks = b.comment(
                            "Ticks a nation-home 'Go Home' teleport channels for before completing; cancelled by damage "
                                    + "or movement (100 = 5s). 0 disables the channel (instant teleport).")
                    .defineInRange("homeTeleportChannelTicks", 100, 0, 72000);
            // A territory-section boolean. The getter falls back to the same false.
            protectHomeClaimFromCapture = b.comment(
                            "Excludes a nation's home claim entirely from chunk_capture/conquest/objectives capture "
                                    + "(NOT siege, whose keep IS the point of that war type). False by default.")
                    .define("protectHomeClaimFromCapture", false);
            b.pop();

            b.push("koth");
            // A LongValue with a minimum of 0. The range is written with int bounds, which are
            // widened to long.
            kothRewardAmount = b.comment(
                            "Currency paid to the winning nation's treasury when a recurring KOTH round (/wn admin koth) ends. "
                                    + "0 = no payout, round still runs.")
                    .defineInRange("kothRewardAmount", 0L, 0, Long.MAX_VALUE);
            // Defaults to true. The getter's fallback is true as well, so an unreadable config
            // keeps the feature on.
            kothEnabled = b.comment(
                            "Master switch for King of the Hill: recurring, admin-defined contested sites (/wn admin koth "
                                    + "create|delete|list) that award kothRewardAmount to whichever nation holds the most "
                                    + "cumulative member-presence when a round ends. When false every /wn admin koth subcommand "
                                    + "refuses with a 'disabled on this server' message and no round ever starts; any site already "
                                    + "defined stays on disk untouched. Default true -- KOTH ran unconditionally before this "
                                    + "toggle existed, so an untouched server sees no behavior change.")
                    .define("kothEnabled", true);
            b.pop();

            b.push("display");
            showRankTag = b.comment(
                            "Show the player's rank, from an external rank-provider mod (LuckPerms), as its own bracketed "
                                    + "segment next to the nation tag in chat/tab list. No effect if no supported rank-provider "
                                    + "mod is installed.")
                    .define("showRankTag", true);
            nationTagAsSuffix = b.comment("Render the nation tag after the player's name instead of before it")
                    .define("nationTagAsSuffix", false);
            // Both cape flags default to false, so neither affects rendering until this one is
            // turned on.
            nationCapesEnabled = b.comment(
                            "Render every nation member's banner design as their in-world cape. Server-controlled: "
                                    + "it overrides each member's own client-side cape toggle and replaces any real cape "
                                    + "they own. Players with no nation, or whose nation has no banner design, are "
                                    + "unaffected. Default false.")
                    .define("nationCapesEnabled", false);
            nationCapesWarOnly = b.comment(
                            "Narrows nationCapesEnabled to wartime: members wear the nation cape only while their nation "
                                    + "is in an ongoing war, and revert to their own cape when it ends. Inert unless "
                                    + "nationCapesEnabled is true. Default false (capes are always on once enabled).")
                    .define("nationCapesWarOnly", false);
            b.pop();

            b.push("economy");
            // The economy section holds this switch plus the provider id, the XP and currency
            // rates, the asset and force-load caps, and the seizure percent.
            economyEnabled = b.comment(
                            "Master switch for treasury/economy features: nation treasury deposit/withdraw, war "
                                    + "declaration cost, claim upkeep, and negotiated-peace reparations/tribute/vassalage/DMZ. "
                                    + "Cession and white peace stay available either way. Default true; set false for a server "
                                    + "that doesn't want an economy layer at all.")
                    .define("economyEnabled", true);
            // Stored as free text with no validator. "auto" is both the default and the getter's
            // fallback.
            economyProviderId = b.comment(
                            "Which installed economy/banking mod backs nation treasuries when more than one is present, "
                                    + "e.g. \"ubs\". \"auto\" (default) uses whichever one the loader detects first. Setting a "
                                    + "specific id that isn't actually installed leaves treasury features inert rather than "
                                    + "silently using a different provider. Has no effect on the separate personal-wallet bridge "
                                    + "(Impactor/Lightman's Currency/SG-Economy) treasury deposit/withdraw also uses.")
                    .define("economyProviderId", "auto");
            // Example: 12 net-new chunks at the default 10 give 120 nation XP.
            claimXpPerChunk = b.comment(
                            "Nation XP awarded per net-new claimed chunk (drives leveling, see the claims section's "
                                    + "per-level bonus)")
                    .defineInRange("claimXpPerChunk", 10, 0, 100000);
            warWinXp = b.comment(
                            "Nation XP awarded to the winner of a decisively-won war. Nothing is awarded for a white peace, "
                                    + "a negotiated settlement with no victor, or an admin-ended war. 0 disables it.")
                    .defineInRange("warWinXp", 100, 0, 100000);
            // Example: at the default 500, depositing 2500 beyond the treasury's previous all-time
            // high gives 2500 / 500 = 5 XP.
            treasuryDepositCurrencyPerXp = b.comment(
                            "Currency a member must deposit into the nation treasury per 1 nation XP. Counted against the "
                                    + "treasury's all-time high, so deposit/withdraw cycling earns nothing; admin balance grants "
                                    + "never count. 0 disables it.")
                    .defineInRange("treasuryDepositCurrencyPerXp", 500L, 0, Long.MAX_VALUE);
            diplomacyMilestoneXp = b.comment(
                            "One-time nation XP for each diplomacy milestone: the nation's first alliance, and its first "
                                    + "non-aggression pact. Each pays out at most once per nation. 0 disables it.")
                    .defineInRange("diplomacyMilestoneXp", 50, 0, 100000);
            // A LongValue whose 0L default means no cost.
            warDeclarationCost = b.comment(
                            "Treasury cost to declare a war; the declaration is refused if the nation can't afford it. "
                                    + "0 disables the cost (declaring is free).")
                    .defineInRange("warDeclarationCost", 0L, 0, Long.MAX_VALUE);
            // Example: a nation holding 40 chunks at an upkeep of 5 is charged 40 × 5 = 200 per
            // in-game day of 24000 ticks.
            claimUpkeepPerChunkPerDay = b.comment(
                            "Treasury upkeep charged per claimed chunk, once per in-game day, to every nation holding claims. "
                                    + "Never puts a nation in debt. 0 disables upkeep.")
                    .defineInRange("claimUpkeepPerChunkPerDay", 0L, 0, Long.MAX_VALUE);
            // The maximum of 4096 matches the claim caps. A value of 0 is allowed.
            maxProtectedAssetsPerNation = b.comment(
                            "How many chunks a nation may flag as protected critical infrastructure at once")
                    .defineInRange("maxProtectedAssetsPerNation", 5, 0, 4096);
            // Example: at 20, a loser holding 10000 in its treasury loses 20% of it, which is
            // 2000.
            treasurySeizurePercent = b.comment(
                            "Percent of the loser's treasury seized by the winner when any composable war ends decisively "
                                    + "(not via negotiated peace, which has its own reparations term). 0 disables it.")
                    .defineInRange("treasurySeizurePercent", 0, 0, 100);
            b.pop();

            b.push("negotiated");
            // Used as a denominator, so its minimum of 1 keeps it from ever being zero. For
            // example, a score margin of 20 over the default 40 gives 20 / 40 = 0.5.
            leverageNormalizer = b.comment(
                            "Score-margin denominator for negotiated-peace dominance; a margin below this reads as a skirmish, not domination")
                    .defineInRange("leverageNormalizer", 40, 1, Integer.MAX_VALUE);
            // The upper bound is 1000000. The default 100 is the budget at dominance 1.0.
            maxLeverageBudget = b.comment(
                            "Negotiating budget a side has at full (1.0) war-score dominance")
                    .defineInRange("maxLeverageBudget", 100, 0, 1000000);
            // A multiplier from 1.0 to 10.0. Example: an entitlement of 100 at 1.15 allows offers
            // costing up to 115, so one costing 110 is accepted and one costing 120 is not.
            leverageSlack = b.comment(
                            "Multiplier on entitlement before a peace offer is rejected as unaffordable, allowing a small over-ask")
                    .defineInRange("leverageSlack", 1.15, 1.0, 10.0);
            // Example: ceding 10 percentage points of claims costs 10 × 3.0 = 30 budget.
            cessionWeight = b.comment(
                            "Budget cost per percentage point of claims ceded in a peace offer")
                    .defineInRange("cessionWeight", 3.0, 0.0, 1000.0);
            // Example: demanding 25 percentage points of treasury costs 25 × 0.6 = 15 budget.
            reparationWeight = b.comment(
                            "Budget cost per percentage point of treasury demanded as reparations in a peace offer")
                    .defineInRange("reparationWeight", 0.6, 0.0, 1000.0);
            // A flat cost that does not scale with any percentage. The default is 25.0.
            tributeWeight = b.comment(
                            "Flat budget cost to attach recurring tribute to a peace offer")
                    .defineInRange("tributeWeight", 25.0, 0.0, 1000.0);
            // A flat 60.0 by default. It also needs dominance of at least vassalageDominanceFloor.
            vassalageWeight = b.comment(
                            "Flat budget cost to force vassalage in a peace offer")
                    .defineInRange("vassalageWeight", 60.0, 0.0, 1000.0);
            // Example: putting 20 percentage points of claims under a DMZ costs 20 × 1.5 = 30.
            // Combined with a 10-point cession (30) and tribute (25), the offer totals 85, which
            // fits a budget of 100.
            dmzWeight = b.comment(
                            "Budget cost per percentage point of claims placed under a DMZ in a peace offer")
                    .defineInRange("dmzWeight", 1.5, 0.0, 1000.0);
            // Shares the 0.0..1.0 dominance scale. With the default 0.75, a side at 0.6 cannot
            // force vassalage however much budget it has.
            vassalageDominanceFloor = b.comment(
                            "Minimum dominance (0.0-1.0) required to force vassalage at all, on top of its budget cost")
                    .defineInRange("vassalageDominanceFloor", 0.75, 0.0, 1.0);
            // The default 24000 ticks is one in-game day. The minimum of 1 keeps the interval from
            // being zero.
            tributeIntervalTicks = b.comment(
                            "How often an active tribute obligation is charged")
                    .defineInRange("tributeIntervalTicks", 24000L, 1, Long.MAX_VALUE);
            // 168000 / 24000 = 7, so at the default interval a tribute is charged seven times over
            // its default duration.
            tributeDurationTicks = b.comment(
                            "How long a tribute obligation lasts once imposed")
                    .defineInRange("tributeDurationTicks", 168000L, 1, Long.MAX_VALUE);
            // 168000 ticks is seven in-game days, the same length as the default tribute duration.
            vassalageDurationTicks = b.comment(
                            "How long an imposed vassalage lasts, blocking the vassal from declaring war on its overlord")
                    .defineInRange("vassalageDurationTicks", 168000L, 1, Long.MAX_VALUE);
            // 72000 ticks is three in-game days, or one hour of real time.
            dmzDurationTicks = b.comment(
                            "How long an established DMZ blocks capture/annexation of its chunks")
                    .defineInRange("dmzDurationTicks", 72000L, 1, Long.MAX_VALUE);
            ultimatumThreshold = b.comment(
                            "Minimum self-dominance (0.0-1.0) required to issue an ultimatum")
                    .defineInRange("ultimatumThreshold", 0.6, 0.0, 1.0);
            // 2400 ticks is two minutes. The minimum of 1 gives at least one tick of grace.
            ultimatumGraceTicks = b.comment(
                            "How long the responder has to accept a live ultimatum before it auto-resolves")
                    .defineInRange("ultimatumGraceTicks", 2400, 1, Integer.MAX_VALUE);
            // 6000 ticks is five minutes, two and a half times the default ultimatum grace.
            peaceNegotiationTicks = b.comment(
                            "How long a live peace offer with no ultimatum stands before the war auto-resolves it")
                    .defineInRange("peaceNegotiationTicks", 6000, 1, Integer.MAX_VALUE);
            // Compared against the magnitude of dominance, so a value of either sign counts. At
            // the default 0.5, dominance of -0.6 qualifies and 0.4 gives white peace.
            autoResolveDominanceThreshold = b.comment(
                            "Minimum |dominance| for auto-resolution's dominance-based default terms, below this it's white peace instead")
                    .defineInRange("autoResolveDominanceThreshold", 0.5, 0.0, 1.0);
            // A multiplier from 1.0 to 10.0. Its default of 1.3 allows more over-ask than
            // leverageSlack's 1.15. Example: an entitlement of 100 allows a mediated proposal of
            // up to 130.
            mediationOverreach = b.comment(
                            "Slack multiplier a mediator's proposal may exceed either side's own entitlement by")
                    .defineInRange("mediationOverreach", 1.3, 1.0, 10.0);
            b.pop();

            b.push("history");
            // All history caps share the upper bound of 1000000.
            warHistoryMaxEntries = b.comment(
                            "Hard cap on retained concluded-war records server-wide (WarHistoryStore), oldest evicted first. "
                                    + "Pure history, no gameplay effect; only bounds memory/save-file growth and the /war history "
                                    + "lookback window.")
                    .defineInRange("warHistoryMaxEntries", 100, 1, 1000000);
            diplomacyHistoryMaxEntries = b.comment(
                            "Hard cap on retained diplomatic-relation-change records server-wide (DiplomacyHistoryStore), "
                                    + "oldest evicted first. Pure history, no gameplay effect.")
                    .defineInRange("diplomacyHistoryMaxEntries", 100, 1, 1000000);
            nationLogMaxEntries = b.comment(
                            "Hard cap on retained governance/membership log entries PER NATION (NationLogStore), oldest "
                                    + "evicted first. Pure history, no gameplay effect.")
                    .defineInRange("nationLogMaxEntries", 50, 1, 1000000);
            // 2880 hourly snapshots divided by 24 per day gives the 120 days the description
            // mentions.
            nationHistoryMaxEntriesPerNation = b.comment(
                            "Hard cap on retained nation-size snapshots PER NATION (NationHistoryStore), recorded roughly "
                                    + "once an hour, oldest evicted first. Feeds the wn-discord growth-over-time graph command; "
                                    + "pure history, no gameplay effect, only bounds memory growth and how far back the graph "
                                    + "can look. Default 2880 (~120 days at the recorder's 1-hour cadence).")
                    .defineInRange("nationHistoryMaxEntriesPerNation", 2880, 1, 1000000);
            warBetHistoryMaxEntriesPerPlayer = b.comment(
                            "Hard cap on retained resolved-bet records PER PLAYER (WarBetHistoryStore), oldest evicted "
                                    + "first. Feeds the wn-discord bet-history command; pure history, no gameplay effect.")
                    .defineInRange("warBetHistoryMaxEntriesPerPlayer", 50, 1, 1000000);
            // Example: releasing 1000 chunks at the default 5 per tick takes 200 ticks, or 10
            // seconds.
            claimReleaseChunksPerTick = b.comment(
                            "How many pending chunk-unclaims ClaimReleaseService drains per server tick (e.g. when a large "
                                    + "nation disbands or a season wipe releases every claim at once). Higher finishes a mass "
                                    + "release faster at the cost of more work per tick.")
                    .defineInRange("claimReleaseChunksPerTick", 5, 1, 100000);
            b.pop();

            b.push("commands");
            // A boolean in its own commands section, defaulting to false both here and in its
            // getter.
            commandNamespacePrefixEnabled = b.comment(
                            "Nest every WN command under a shared /wn root (e.g. /wn nation, /wn war end) instead of "
                                    + "registering bare top-level commands (/nation, /war end). Off by default. "
                                    + "Enable this if another installed mod's command already claims one of WN's bare names "
                                    + "(e.g. the Homeostatic Seasons mod claims /season). Requires a server restart "
                                    + "(or a vanilla /reload) to take effect.")
                    .define("commandNamespacePrefixEnabled", false);
            b.pop();

            b.push("immersion");
            // The immersion section holds four toggles and one radius. Every toggle defaults to
            // false.
            bookApplicationsEnabled = b.comment(
                            "Right-clicking a signed written book titled 'Join: <Nation>' submits a /nation apply <Nation> "
                                    + "application, as a physical/in-world alternative to typing the command. Purely an alternate "
                                    + "UI trigger for the same application flow (application-policy nations still require officer "
                                    + "approval, invite-only nations still reject it); off by default.")
                    .define("bookApplicationsEnabled", false);
            bannerClaimingEnabled = b.comment(
                            "Shift-right-clicking a placed banner claims the player's current chunk for their nation "
                                    + "(same rules as /nation claim); right-clicking a placed banner with flint and steel "
                                    + "unclaims it (same as /nation unclaim). Off by default.")
                    .define("bannerClaimingEnabled", false);
            nationBannerWorldPresenceEnabled = b.comment(
                            "A nation's painted banner design is rendered on real banner blocks in the world: any "
                                    + "banner with no loom patterns of its own, standing in a chunk claimed by a nation "
                                    + "that has painted a custom banner, flies that nation's design instead of plain "
                                    + "dyed cloth. Purely visual and entirely client-side (nothing extra is stored or "
                                    + "sent); patterned banners, banners outside claimed land, and nations still on the "
                                    + "default banner template are untouched. Off by default.")
                    .define("nationBannerWorldPresenceEnabled", false);
            goatHornWarDeclarationEnabled = b.comment(
                            "Right-clicking a placed banner with a goat horn declares war on the nation owning "
                                    + "the nearest claimed chunk within goatHornWarDeclarationRadiusChunks of the "
                                    + "banner (same rules as /war declare). Off by default.")
                    .define("goatHornWarDeclarationEnabled", false);
            // The range is 1..64 chunks, so the search always covers at least the banner's own
            // neighbourhood.
            goatHornWarDeclarationRadiusChunks = b.comment(
                            "Search radius, in chunks, goatHornWarDeclarationEnabled scans around the banner for "
                                    + "the nearest foreign claim.")
                    .defineInRange("goatHornWarDeclarationRadiusChunks", 3, 1, 64);
            b.pop();

            b.push("luckperms");
            // The first of three booleans that share this section.
            syncLuckPermsGroups = b.comment(
                            "Auto-manage a LuckPerms group per nation (wn_nation_<id>): created on nation creation, "
                                    + "its prefix kept in sync with the nation's name, membership kept in sync with the "
                                    + "nation's roster, and cleared (not deleted) when the nation disbands. No effect if "
                                    + "LuckPerms isn't installed. Off by default -- strictly opt-in, so a server whose "
                                    + "admin manages LuckPerms groups by hand sees no behavior change unless this is "
                                    + "turned on.")
                    .define("syncLuckPermsGroups", false);
            // Defaults to true, and its getter falls back to true.
            warSoundEffectsEnabled = b.comment(
                            "Play a handful of vanilla sound effects for key war/nation moments (war declared, a chunk "
                                    + "capture crossing a 25/50/75% milestone, a nation disbanding). Purely cosmetic audio, "
                                    + "no gameplay effect; on by default, turn off if players/servers find it annoying.")
                    .define("warSoundEffectsEnabled", true);
            warKillAnnouncementsEnabled = b.comment(
                            "Broadcast a chat line (scoped to the two belligerent nations) whenever a kill happens during "
                                    + "an active war, plus a personal running-total line to killer and victim. Purely "
                                    + "additive observability, no gameplay effect; on by default, turn off on a server "
                                    + "with heavy war PvP that finds the per-kill chat noisy. Lifetime kill/death/war-win "
                                    + "counters (/war stats) keep tracking either way.")
                    .define("warKillAnnouncementsEnabled", true);
            b.pop();

            b.push("capitals");
            // Defaults to false. capitalIncomePerDay and capitalCaptureEndsWar both depend on it.
            capitalsEnabled = b.comment(
                            "Master switch for nation capitals: a named, leader-designated seat pinned to one of the "
                                    + "nation's own claimed chunks (/nation capital set <name>). When false every /nation "
                                    + "capital subcommand refuses with a 'disabled on this server' message, the capital "
                                    + "chunk gets no unclaim guard, and capitalIncomePerDay is inert regardless of its "
                                    + "value. Off by default -- strictly opt-in, so an untouched server sees no behavior "
                                    + "change at all.")
                    .define("capitalsEnabled", false);
            // The maximum of 525600 minutes is 365 days. The default 720 minutes is 12 hours.
            capitalMoveCooldownMinutes = b.comment(
                            "How long, in wall-clock minutes, a nation must wait between MOVING its capital from one "
                                    + "chunk to another. A nation's first designation and any in-place rename are never "
                                    + "subject to it, and clearing the capital does not reset it (otherwise clear-then-"
                                    + "redesignate would be a free bypass). Default 720 (12 hours); 0 disables the cooldown.")
                    .defineInRange("capitalMoveCooldownMinutes", 720, 0, 525600);
            // The range is written with 0L and Long.MAX_VALUE. The default is 100L, matching the
            // getter's fallback.
            capitalIncomePerDay = b.comment(
                            "Currency deposited into the treasury of every nation that has a designated capital, once "
                                    + "per in-game day (every 24000 ticks, the same boundary claimUpkeepPerChunkPerDay is "
                                    + "charged on). Inert unless capitalsEnabled AND economyEnabled are both on; 0 "
                                    + "disables income while leaving the capital itself (name, seat, unclaim guard) fully "
                                    + "working.")
                    .defineInRange("capitalIncomePerDay", 100L, 0L, Long.MAX_VALUE);
            capitalCaptureEndsWar = b.comment(
                            "When true, a nation that loses its capital chunk to an enemy during a war immediately "
                                    + "capitulates in THAT war: it ends at once as a decisive defeat, exactly as if the "
                                    + "nation had run /war surrender, so the usual consequences follow (war record, "
                                    + "SIEGE home-chunk annexation, treasurySeizurePercent). The nation itself survives "
                                    + "-- it is not disbanded, keeps its members, remaining claims and treasury, and its "
                                    + "other wars are untouched. Inert unless capitalsEnabled is also on. Off by default "
                                    + "-- an optional intensifier on top of an already opt-in feature.")
                    .define("capitalCaptureEndsWar", false);
            b.pop();

            b.push("bounty");
            // Defaults to true, so bounties stay available unless turned off.
            bountiesEnabled = b.comment(
                            "Master switch for bounties: a nation escrows currency on a player via /bounty post, "
                                    + "paid out of the killer's wallet on that player's next confirmed PvP death "
                                    + "regardless of either side's nation or war status. When false every /bounty "
                                    + "subcommand refuses with a 'disabled on this server' message and no bounty can "
                                    + "be posted, cancelled or listed. Posting already separately refuses when "
                                    + "economyEnabled is off (a bounty is treasury-backed escrow); this toggle is "
                                    + "for turning the feature itself off. Default true -- bounties ran "
                                    + "unconditionally before this toggle existed, so an untouched server sees no "
                                    + "behavior change.")
                    .define("bountiesEnabled", true);
            b.pop();

            b.push("villages");
            // The villages section holds this switch and five numeric settings.
            villagesEnabled = b.comment(
                            "Master switch for villages: an independent territorial unit below the nation, with "
                                    + "its own name, leader, roster and claimed chunks, either affiliated with a "
                                    + "nation or fully standalone (/village create <name>). When false every "
                                    + "/village subcommand refuses with a 'disabled on this server' message, no "
                                    + "village can be founded, the /claim guard against village land is inert, and "
                                    + "no siege ever runs. Off by default -- strictly opt-in, so an untouched "
                                    + "server sees no behavior change at all.")
                    .define("villagesEnabled", false);
            // Here 0 stands for no cap, not zero claims. The maximum is 4096.
            villageMaxClaims = b.comment(
                            "Maximum chunks one village may hold. Village claims are DISJOINT from nation claims: "
                                    + "a village can only be founded and expand on land no nation and no other "
                                    + "village holds, and its chunks count toward no nation's claim cap or upkeep. "
                                    + "Every claim after the first must border the village's existing land. Default "
                                    + "16; 0 means unlimited.")
                    .defineInRange("villageMaxClaims", 16, 0, 4096);
            // Example: 300 seconds at the default cap of 3 per second means a village can fall no
            // sooner than 100 seconds. The minimum of 5 seconds bounds that floor from below.
            villageSiegeSeconds = b.comment(
                            "Seconds of sustained, outnumbering enemy presence inside a village's chunks "
                                    + "needed to capture it. Progress accrues at most 3/second however lopsided "
                                    + "the headcount and decays 1/second while uncontested, so this is a best-case "
                                    + "floor divided by three, not a fixed timer. A standalone village may be "
                                    + "besieged by any nation; a nation-affiliated one only by a nation at war with "
                                    + "its owner. Default 300.")
                    .defineInRange("villageSiegeSeconds", 300, 5, 86400);
            // Wall-clock minutes, not ticks. The maximum of 525600 is one year.
            villageSiegeImmunityMinutes = b.comment(
                            "How long, in wall-clock minutes, a village that just changed hands in a siege "
                                    + "cannot be besieged again, so a contested village can't be relayed back and "
                                    + "forth on a loop. Default 60; 0 disables it.")
                    .defineInRange("villageSiegeImmunityMinutes", 60, 0, 525600);
            // The minimum of 1 keeps progress from being capped at zero. Example: at 10, a
            // 300-second siege can finish in 30 seconds.
            villageSiegeMaxProgressPerSecond = b.comment(
                            "Progress a single one-second siege step may add to a besieged village, however "
                                    + "lopsided the attacker/defender headcount is. A cap: puts a floor of "
                                    + "villageSiegeSeconds / this value on how fast a village can fall, so "
                                    + "defenders always get at least that long a window to respond. Raise for "
                                    + "faster-flipping villages; lower (down to 1) to make numbers matter less and "
                                    + "time-under-siege matter more. Default 3.")
                    .defineInRange("villageSiegeMaxProgressPerSecond", 3, 1, 1000);
            // Example: at the default 1 per second, 90 accrued progress unwinds after 90 seconds
            // uncontested.
            villageSiegeDecayPerSecond = b.comment(
                            "Progress lost per second a besieged village's siege sits uncontested (nobody "
                                    + "currently outnumbers the defenders). Slower than it accrues by default, so a "
                                    + "brief lapse doesn't cost everything, but an abandoned siege still unwinds on "
                                    + "its own. 0 disables decay entirely. Default 1.")
                    .defineInRange("villageSiegeDecayPerSecond", 1, 0, 1000);
            b.pop();

            b.push("access");
            // The access section's two booleans default to true, so both joining and creation stay
            // open.
            playerCreationEnabled = b.comment(
                            "Master switch for player-initiated nation creation via /nation create. False blocks "
                                    + "all self-service creation outright, before any other gate (name validation, "
                                    + "approval queue, etc.); /wn admin nation create <name> <player> (admin-forced "
                                    + "creation) is NOT affected -- that's the intended bypass for a server that wants "
                                    + "nations created only by staff. Default true (an untouched server sees no "
                                    + "behavior change).")
                    .define("playerCreationEnabled", true);
            joinRequestsEnabled = b.comment(
                            "Master switch for new join requests: /nation join (instant join on an OPEN nation) "
                                    + "and /nation apply (application submission on an APPLICATION nation) both refuse "
                                    + "outright when false, on top of whatever per-nation join policy already applies. "
                                    + "Existing memberships and already-sent invites are unaffected. Default true (an "
                                    + "untouched server sees no behavior change).")
                    .define("joinRequestsEnabled", true);
            // The range is 1..100, so every nation may appoint at least one co-leader.
            maxCoLeaders = b.comment(
                            "How many co-leaders a nation may appoint alongside its primary leader (/nation "
                                    + "coleader add). Co-leadership grants every permission implicitly, exactly like "
                                    + "the primary leader -- it's shared command of the whole nation, not a role "
                                    + "tier. Nations wanting many privileged-but-not-total-control members should use "
                                    + "a custom role instead. Default 4.")
                    .defineInRange("maxCoLeaders", 4, 1, 100);
            // A value of 0 is allowed, which leaves no questions. The maximum is 50.
            maxApplicationQuestions = b.comment(
                            "Maximum screening questions a nation may set for its join-application flow "
                                    + "(/nation applyquestions). A small bounded list by design, meant to weed out "
                                    + "obviously-wrong applicants rather than be a general form builder. Existing "
                                    + "questions beyond a lowered cap are silently trimmed the next time they're "
                                    + "saved. Default 5.")
                    .defineInRange("maxApplicationQuestions", 5, 0, 50);
            b.pop();

            b.push("rebellions");
            // The rebellions section holds this switch and three thresholds.
            rebellionsEnabled = b.comment(
                            "Master switch for internal rebellions: disgruntled nation members secretly organize "
                                    + "(/rebellion create|join|abandon|info|start) to break away and found a new nation "
                                    + "that immediately goes to war with the one they left. When false every "
                                    + "/rebellion subcommand refuses with a 'disabled on this server' message and no "
                                    + "rebellion can ever be founded. Off by default -- strictly opt-in, so an "
                                    + "untouched server sees no behavior change at all.")
                    .define("rebellionsEnabled", false);
            rebellionMinParticipants = b.comment(
                            "Flat minimum participant count a rebellion needs before it's eligible to split off, "
                                    + "regardless of the origin nation's size. Guards a small nation against a single "
                                    + "defector instantly forming a 'rebellion' of one. Default 2.")
                    .defineInRange("rebellionMinParticipants", 2, 1, 4096);
            // Example: a nation of 12 members at 0.34 needs about 4.08 participants, which is more
            // than the flat minimum of 2. For a nation of 3 members, 1.02 is less than 2, so the
            // flat minimum applies.
            rebellionMinParticipantFraction = b.comment(
                            "Minimum fraction (0.0-1.0) of the origin nation's CURRENT member count a rebellion "
                                    + "needs among its participants before it's eligible, on top of "
                                    + "rebellionMinParticipants (the larger of the two applies). Default 0.34 "
                                    + "(roughly a third).")
                    .defineInRange("rebellionMinParticipantFraction", 0.34, 0.0, 1.0);
            // A value of 0 is allowed. The maximum of 525600 minutes is one year.
            rebellionMinMinutes = b.comment(
                            "Minimum wall-clock minutes a rebellion must exist before it's eligible to split, "
                                    + "even once it has enough participants -- stops instant found-and-finalize, "
                                    + "and gives the origin nation's leadership a short window to notice something "
                                    + "is wrong. Default 10.")
                    .defineInRange("rebellionMinMinutes", 10, 0, 525600);
            b.pop();

            b.push("witherBlocking");
            // The only setting in the witherBlocking section.
            blockWitherSpawns = b.comment(
                            "Cancel newly-spawned Withers outright, before they ever join the world. Withers "
                                    + "already present in the save are unaffected -- only fresh spawns are "
                                    + "intercepted. Off by default (Withers spawn normally).")
                    .define("blockWitherSpawns", false);
            b.pop();

            b.push("raidCurfew");
            // The three curfew strings below are only meaningful while this flag is true.
            raidCurfewEnabled = b.comment(
                            "Master switch: block /war declare, /war declare-as, and /war reinforce during a "
                                    + "fixed daily time window, regardless of who is online. Distinct from "
                                    + "war.offlineRaidProtectionTicks, which is presence-based rather than "
                                    + "schedule-based. Off by default.")
                    .define("raidCurfewEnabled", false);
            // The default is a 24-hour HH:mm string. With the default end of 06:00, the window
            // runs overnight.
            raidCurfewStart = b.comment(
                            "Curfew window start, HH:mm 24-hour local time in raidCurfewTimeZone. Inert unless "
                                    + "raidCurfewEnabled is true.")
                    .define("raidCurfewStart", "22:00");
            raidCurfewEnd = b.comment(
                            "Curfew window end, HH:mm 24-hour local time in raidCurfewTimeZone; may wrap midnight "
                                    + "(e.g. start 22:00, end 06:00). Inert unless raidCurfewEnabled is true.")
                    .define("raidCurfewEnd", "06:00");
            // Defaults to "UTC". The getter's fallback is the same string.
            raidCurfewTimeZone = b.comment(
                            "IANA timezone id (e.g. \"America/New_York\", \"UTC\") the curfew window is "
                                    + "evaluated in.")
                    .define("raidCurfewTimeZone", "UTC");
            b.pop();

            b.push("chunkCapture");
            // The range is 0..86400 seconds, so the threshold can be at most one day.
            chunkCaptureAfkThresholdSeconds = b.comment(
                            "Seconds of no movement before a player stops contributing to composable chunk-capture "
                                    + "headcount scoring. Only affects capture-progress headcount; war declarations, "
                                    + "PvP, and everything else reading online-player state are unaffected. 0 disables "
                                    + "the filter (every online player always counts). Default 60.")
                    .defineInRange("chunkCaptureAfkThresholdSeconds", 60, 0, 86400);
            // Both the default and the minimum are Integer.MIN_VALUE. Each bound is validated on
            // its own, so the spec does not compare it with chunkCaptureMaxY.
            chunkCaptureMinY = b.comment(
                            "Lower Y-level (inclusive) a player must be at or above to contribute to chunk-capture "
                                    + "headcount scoring. Default Integer.MIN_VALUE: no floor, zero behavior change "
                                    + "on an untouched server. Narrow this (with chunkCaptureMaxY) to require capture "
                                    + "contribution at a specific altitude band.")
                    .defineInRange("chunkCaptureMinY", Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            // Both the default and the maximum are Integer.MAX_VALUE, so out of the box every Y
            // level is inside the band.
            chunkCaptureMaxY = b.comment(
                            "Upper Y-level (inclusive) a player must be at or below to contribute to chunk-capture "
                                    + "headcount scoring. Default Integer.MAX_VALUE: no ceiling, zero behavior change "
                                    + "on an untouched server. See chunkCaptureMinY.")
                    .defineInRange("chunkCaptureMaxY", Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            // Defaults to true, and the getter falls back to true.
            chunkCaptureGlowEnabled = b.comment(
                            "Apply the vanilla Glowing status effect to any player currently counting toward a "
                                    + "chunk's capture progress, so it's visually obvious who's in the capture zone. "
                                    + "Default true (on by default, unlike most recent additions).")
                    .define("chunkCaptureGlowEnabled", true);
            b.pop();

            b.push("metrics");
            // The only setting in the metrics section. It is read through the static
            // metricsEnabled() rather than through the interface.
            metricsEnabled = b.comment(
                    "Send anonymous server/player-count usage statistics to bStats (bstats.org), the standard "
                            + "analytics service most Minecraft mods use. Only aggregate counts are sent (player count, "
                            + "server count, a few WN feature-usage stats such as nations-created and active-war "
                            + "counts) -- never player names, UUIDs, IPs, or server addresses. This is an additional, "
                            + "mod-specific off switch; bStats also writes its own global opt-out file "
                            + "(plugins/bStats/config.yml) that applies to every mod on the server, independent of "
                            + "this setting. Default true (on by default, matching bStats' own convention), but you "
                            + "may want to turn this off if your server has a strict no-telemetry policy.")
                    .define("metricsEnabled", true);
            // Closes the last section. Every push in this constructor is matched by exactly one
            // pop.
            b.pop();
        }
    }

    /**
     * The only Vals instance. It is private, so values are reached only through the getters,
     * metricsEnabled() or ALL_VALUES.
     */
    private static final Vals VALS;
    /**
     * The finished spec, built from the same builder that created VALS, and public so it can be
     * registered with the platform's config system.
     */
    public static final ModConfigSpec SPEC;
    static {
        // A builder local to this block. Once SPEC is built, nothing else can add definitions to
        // it.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // Runs every define before build(), because build() takes only the definitions made so
        // far. Swapping this line with the next would produce a spec without these settings.
        VALS = new Vals(b);
        SPEC = b.build();
    }

    /**
     * Every {@link ModConfigSpec.ConfigValue} field on {@link Vals}, keyed by its dotted config
     * path (e.g. {@code "war.warScoreToWin"}), collected by reflection.
     */
    static final Map<String, ModConfigSpec.ConfigValue<?>> ALL_VALUES = buildAllValues();

    /**
     * Runs during class initialization, after the static block, because static initializers
     * execute in source order. If ALL_VALUES were declared above that block, VALS would still be
     * null, and field.get would throw a NullPointerException that the catch does not handle.
     */
    private static Map<String, ModConfigSpec.ConfigValue<?>> buildAllValues() {
        // A TreeMap keeps the paths in sorted string order. For example,
        // access.joinRequestsEnabled comes before war.endCooldownTicks.
        TreeMap<String, ModConfigSpec.ConfigValue<?>> map = new TreeMap<>();
        for (Field field : Vals.class.getDeclaredFields()) {
            // isAssignableFrom admits IntValue, BooleanValue, DoubleValue and LongValue fields,
            // since they are subtypes of ConfigValue. Any field of another type is skipped.
            if (!ModConfigSpec.ConfigValue.class.isAssignableFrom(field.getType())) continue;
            try {
                // Lifts Java access checks so the nested class's fields can be read reflectively.
                // If that still fails, the catch below skips the field.
                field.setAccessible(true);
                ModConfigSpec.ConfigValue<?> cv = (ModConfigSpec.ConfigValue<?>) field.get(VALS);
                // getPath returns the section and key segments, so ["war", "endCooldownTicks"]
                // joins to war.endCooldownTicks. A later handle with the same joined path would
                // replace an earlier one in the map.
                if (cv != null) map.put(String.join(".", cv.getPath()), cv);
            } catch (IllegalAccessException ignored) {}
        }
        // Callers get a read-only view, and any attempt to put or remove throws
        // UnsupportedOperationException.
        return Collections.unmodifiableMap(map);
    }

    /**
     * The private constructor means instances are created only through get().
     */
    private WnServerConfig() {}

    /** Returns a config accessor reading the live config values. */
    public static WnGameplayConfig get() {
        // Creating a fresh instance per call costs little because the class has no instance
        // fields. Every getter reads the static VALS, so all instances return the same current
        // values.
        return new WnServerConfig();
    }

    /** Whether bStats metrics are enabled; falls back to true if the value can't be read. */
    public static boolean metricsEnabled() {
        // Static rather than an interface method, so it can be called without an accessor. The
        // fallback of true matches the define's default.
        return getOr(VALS.metricsEnabled, true);
    }

    // ---- Claims ----
    @Override public int claimsPerMemberBase() { return getOr(VALS.claimsPerMemberBase, 8); }
    /**
     * Each getter repeats its setting's declared default as the getOr fallback. A caller that
     * reads before the config is readable therefore sees the declared default, and changing a
     * default means editing both the define and this literal.
     */
    @Override public int claimsPerMemberMax()  { return getOr(VALS.claimsPerMemberMax, 64); }
    @Override public boolean requireContiguousClaims() { return getOr(VALS.requireContiguousClaims, false); }

    // ---- War ----
    @Override public int warDeclarationCooldownTicks() { return getOr(VALS.warDeclarationCooldownTicks, 2400); }
    /**
     * Reads the value stored under war.endCooldownTicks, since the define uses that key rather
     * than the field name.
     */
    @Override public int warEndCooldownTicks()         { return getOr(VALS.warEndCooldownTicks, 144000); }
    /**
     * Reads territory.chunkStrengthDecayRate. The double literal 0.01 makes T a Double, matching
     * the handle.
     */
    @Override public double chunkStrengthDecayRate()   { return getOr(VALS.chunkStrengthDecayRate, 0.01); }
    @Override public int minMembersToDeclarWar()       { return getOr(VALS.minMembersToDeclarWar, 1); }
    /**
     * Does not use getOr, because the stored string must also be converted. toUpperCase lets a
     * lowercase value such as siege match SIEGE. Any exception, whether valueOf rejects an unknown
     * name or the config read itself fails, returns CHUNK_CAPTURE.
     */
    @Override public WarModel warModel() {
        try {
            return WarModel.valueOf(VALS.warModel.get().toUpperCase());
        } catch (Exception e) {
            return WarModel.CHUNK_CAPTURE;
        }
    }
    @Override public int warScoreToWin()         { return getOr(VALS.warScoreToWin, 100); }
    @Override public int captureTicksBase()      { return getOr(VALS.captureTicksBase, 200); }
    @Override public int siegeHoldTicks()        { return getOr(VALS.siegeHoldTicks, 12000); }
    @Override public int attritionPointsPerTick() { return getOr(VALS.attritionPointsPerTick, 1); }
    @Override public int attritionScoreIntervalTicks() { return getOr(VALS.attritionScoreIntervalTicks, 20); }
    @Override public int maxConcurrentWarsPerNation()  { return getOr(VALS.maxConcurrentWarsPerNation, 3); }
    @Override public int minClaimsToDeclareWar()       { return getOr(VALS.minClaimsToDeclareWar, 0); }
    @Override public boolean warDeclarationsEnabled()  { return getOr(VALS.warDeclarationsEnabled, true); }
    @Override public double warSizeParityMinRatio()    { return getOr(VALS.warSizeParityMinRatio, 0.0); }
    /**
     * Placed with the war accessors but reads claims.soloClaimCap. Its fallback of 1 matches the
     * define.
     */
    @Override public int soloClaimCap()                { return getOr(VALS.soloClaimCap, 1); }
    @Override public boolean requireWarApproval()      { return getOr(VALS.requireWarApproval, true); }
    @Override public boolean requireNationApproval()   { return getOr(VALS.requireNationApproval, true); }
    @Override public boolean requireLinkedAccountForNationCreation() {
        return getOr(VALS.requireLinkedAccountForNationCreation, true);
    }
    @Override public boolean requireBannerApproval()   { return getOr(VALS.requireBannerApproval, true); }
    @Override public boolean suppressFtbCommands()     { return getOr(VALS.suppressFtbCommands, false); }
    /**
     * Reads outcome.annexPercent. The fallback of 50 equals the define's default.
     */
    @Override public int annexPercent()          { return getOr(VALS.annexPercent, 50); }
    @Override public int postWarProtectionTicks() { return getOr(VALS.postWarProtectionTicks, 6000); }

    // ---- Combat policy ----
    @Override public boolean allowFriendlyFire()      { return getOr(VALS.allowFriendlyFire, false); }
    /**
     * Listed under the combat heading but reads war.offlineRaidProtectionTicks.
     */
    @Override public int offlineRaidProtectionTicks() { return getOr(VALS.offlineRaidProtectionTicks, 0); }
    @Override public List<String> excludedDimensions() {
        // List.copyOf turns the wildcard-typed list into an unmodifiable List<String>, so callers
        // cannot change it through the return value. An empty config list, or the fallback
        // List.of(), yields an empty list.
        return List.copyOf(getOr(VALS.excludedDimensions, List.of()));
    }
    @Override public double warVoteQuorumPercent()   { return getOr(VALS.warVoteQuorumPercent, 50.0); }
    @Override public double warVoteApprovalPercent() { return getOr(VALS.warVoteApprovalPercent, 50.0); }
    @Override public int warVoteTimeoutTicks()       { return getOr(VALS.warVoteTimeoutTicks, 6000); }
    /**
     * The fallback must be the long literal 0L. Because getOr ties the fallback's type to the
     * handle's T, which here is Long, a plain 0 would be an Integer and would not compile.
     */
    @Override public long seasonLengthTicks()        { return getOr(VALS.seasonLengthTicks, 0L); }
    @Override public int seasonLeaderboardSize()     { return getOr(VALS.seasonLeaderboardSize, 10); }
    @Override public boolean protectHomeClaimFromCapture() { return getOr(VALS.protectHomeClaimFromCapture, false); }
    /**
     * Reads koth.kothRewardAmount, again with a long fallback to match its LongValue.
     */
    @Override public long kothRewardAmount()               { return getOr(VALS.kothRewardAmount, 0L); }
    @Override public boolean kothEnabled()                 { return getOr(VALS.kothEnabled, true); }
    @Override public boolean claimEnvironmentProtection() { return getOr(VALS.claimEnvironmentProtection, true); }
    @Override public int conquestScoreBase()             { return getOr(VALS.conquestScoreBase, 20); }

    // ---- Claims / home interaction ----
    @Override public int homeTeleportChannelTicks() { return getOr(VALS.homeTeleportChannelTicks, 100); }

    // ---- Display ----
    @Override public boolean showRankTag()         { return getOr(VALS.showRankTag, true); }
    @Override public boolean nationTagAsSuffix()   { return getOr(VALS.nationTagAsSuffix, false); }
    @Override public boolean nationCapesEnabled()  { return getOr(VALS.nationCapesEnabled, false); }
    @Override public boolean nationCapesWarOnly()  { return getOr(VALS.nationCapesWarOnly, false); }

    // ---- Economy / treasury / wartime economic effects ----
    @Override public boolean economyEnabled()                { return getOr(VALS.economyEnabled, true); }
    /**
     * Returns whatever string is stored. Callers get "auto" only when the read fails or the value
     * really is "auto".
     */
    @Override public String economyProviderId()              { return getOr(VALS.economyProviderId, "auto"); }
    @Override public int claimXpPerChunk()                   { return getOr(VALS.claimXpPerChunk, 10); }
    @Override public int warWinXp()                          { return getOr(VALS.warWinXp, 100); }
    /**
     * A long fallback, matching its LongValue.
     */
    @Override public long treasuryDepositCurrencyPerXp()     { return getOr(VALS.treasuryDepositCurrencyPerXp, 500L); }
    @Override public int diplomacyMilestoneXp()              { return getOr(VALS.diplomacyMilestoneXp, 50); }
    @Override public long warDeclarationCost()               { return getOr(VALS.warDeclarationCost, 0L); }
    @Override public long claimUpkeepPerChunkPerDay() { return getOr(VALS.claimUpkeepPerChunkPerDay, 0L); }
    @Override public int maxProtectedAssetsPerNation() { return getOr(VALS.maxProtectedAssetsPerNation, 5); }
    @Override public int maxForceLoadedChunksPerNation() { return getOr(VALS.maxForceLoadedChunksPerNation, 3); }
    @Override public int treasurySeizurePercent()      { return getOr(VALS.treasurySeizurePercent, 0); }

    // ---- Peacemaking ----
    @Override public int leverageNormalizer()                { return getOr(VALS.leverageNormalizer, 40); }
    @Override public int maxLeverageBudget()                 { return getOr(VALS.maxLeverageBudget, 100); }
    @Override public double leverageSlack()                  { return getOr(VALS.leverageSlack, 1.15); }
    @Override public double cessionWeight()                  { return getOr(VALS.cessionWeight, 3.0); }
    @Override public double reparationWeight()               { return getOr(VALS.reparationWeight, 0.6); }
    @Override public double tributeWeight()                  { return getOr(VALS.tributeWeight, 25.0); }
    @Override public double vassalageWeight()                { return getOr(VALS.vassalageWeight, 60.0); }
    @Override public double dmzWeight()                      { return getOr(VALS.dmzWeight, 1.5); }
    @Override public double vassalageDominanceFloor()        { return getOr(VALS.vassalageDominanceFloor, 0.75); }
    /**
     * The four duration and interval getters here all pass long literals, since their handles are
     * LongValues.
     */
    @Override public long tributeIntervalTicks()             { return getOr(VALS.tributeIntervalTicks, 24000L); }
    @Override public long tributeDurationTicks()             { return getOr(VALS.tributeDurationTicks, 168000L); }
    @Override public long vassalageDurationTicks()           { return getOr(VALS.vassalageDurationTicks, 168000L); }
    @Override public long dmzDurationTicks()                 { return getOr(VALS.dmzDurationTicks, 72000L); }
    @Override public double ultimatumThreshold()             { return getOr(VALS.ultimatumThreshold, 0.6); }
    @Override public int ultimatumGraceTicks()               { return getOr(VALS.ultimatumGraceTicks, 2400); }
    @Override public int peaceNegotiationTicks()             { return getOr(VALS.peaceNegotiationTicks, 6000); }
    @Override public double autoResolveDominanceThreshold()  { return getOr(VALS.autoResolveDominanceThreshold, 0.5); }
    @Override public double mediationOverreach()             { return getOr(VALS.mediationOverreach, 1.3); }

    // ---- History retention ----
    @Override public int warHistoryMaxEntries()      { return getOr(VALS.warHistoryMaxEntries, 100); }
    /**
     * The history getters read the history section. Each fallback repeats its declared default.
     */
    @Override public int diplomacyHistoryMaxEntries() { return getOr(VALS.diplomacyHistoryMaxEntries, 100); }
    @Override public int nationLogMaxEntries()       { return getOr(VALS.nationLogMaxEntries, 50); }
    @Override public int nationHistoryMaxEntriesPerNation() { return getOr(VALS.nationHistoryMaxEntriesPerNation, 2880); }
    @Override public int warBetHistoryMaxEntriesPerPlayer() { return getOr(VALS.warBetHistoryMaxEntriesPerPlayer, 50); }
    /**
     * Read from the history section. It is the only one of these accessors that sets a work rate
     * rather than a retention size.
     */
    @Override public int claimReleaseChunksPerTick() { return getOr(VALS.claimReleaseChunksPerTick, 5); }
    /**
     * Reads the single setting in the commands section.
     */
    @Override public boolean commandNamespacePrefixEnabled() { return getOr(VALS.commandNamespacePrefixEnabled, false); }
    @Override public boolean bookApplicationsEnabled() { return getOr(VALS.bookApplicationsEnabled, false); }
    @Override public boolean bannerClaimingEnabled()   { return getOr(VALS.bannerClaimingEnabled, false); }
    @Override public boolean nationBannerWorldPresenceEnabled() { return getOr(VALS.nationBannerWorldPresenceEnabled, false); }
    @Override public boolean goatHornWarDeclarationEnabled()    { return getOr(VALS.goatHornWarDeclarationEnabled, false); }
    /**
     * The fallback of 3 falls inside the define's 1..64 range.
     */
    @Override public int goatHornWarDeclarationRadiusChunks()   { return getOr(VALS.goatHornWarDeclarationRadiusChunks, 3); }
    /**
     * Reads the flag from the section it shares with the sound and kill-announcement toggles
     * defined next.
     */
    @Override public boolean syncLuckPermsGroups() { return getOr(VALS.syncLuckPermsGroups, false); }
    @Override public boolean warSoundEffectsEnabled() { return getOr(VALS.warSoundEffectsEnabled, true); }
    @Override public boolean warKillAnnouncementsEnabled() { return getOr(VALS.warKillAnnouncementsEnabled, true); }
    @Override public boolean capitalsEnabled()           { return getOr(VALS.capitalsEnabled, false); }
    @Override public int capitalMoveCooldownMinutes()    { return getOr(VALS.capitalMoveCooldownMinutes, 720); }
    /**
     * A long fallback, 100L, matching its LongValue.
     */
    @Override public long capitalIncomePerDay()          { return getOr(VALS.capitalIncomePerDay, 100L); }
    @Override public boolean capitalCaptureEndsWar()     { return getOr(VALS.capitalCaptureEndsWar, false); }
    @Override public boolean bountiesEnabled()           { return getOr(VALS.bountiesEnabled, true); }
    @Override public boolean villagesEnabled()           { return getOr(VALS.villagesEnabled, false); }
    @Override public int villageMaxClaims()              { return getOr(VALS.villageMaxClaims, 16); }
    @Override public int villageSiegeSeconds()           { return getOr(VALS.villageSiegeSeconds, 300); }
    @Override public int villageSiegeImmunityMinutes()   { return getOr(VALS.villageSiegeImmunityMinutes, 60); }
    /**
     * The fallback of 3 matches the default used in the siege-speed floor example.
     */
    @Override public int villageSiegeMaxProgressPerSecond(){ return getOr(VALS.villageSiegeMaxProgressPerSecond, 3); }
    @Override public int villageSiegeDecayPerSecond()    { return getOr(VALS.villageSiegeDecayPerSecond, 1); }
    @Override public boolean playerCreationEnabled()    { return getOr(VALS.playerCreationEnabled, true); }
    @Override public boolean joinRequestsEnabled()      { return getOr(VALS.joinRequestsEnabled, true); }
    @Override public int maxCoLeaders()                 { return getOr(VALS.maxCoLeaders, 4); }
    @Override public int maxApplicationQuestions()      { return getOr(VALS.maxApplicationQuestions, 5); }
    @Override public boolean rebellionsEnabled()        { return getOr(VALS.rebellionsEnabled, false); }
    @Override public int rebellionMinParticipants()     { return getOr(VALS.rebellionMinParticipants, 2); }
    /**
     * A double fallback of 0.34 on the 0.0..1.0 scale.
     */
    @Override public double rebellionMinParticipantFraction() { return getOr(VALS.rebellionMinParticipantFraction, 0.34); }
    @Override public int rebellionMinMinutes()          { return getOr(VALS.rebellionMinMinutes, 10); }
    @Override public boolean blockWitherSpawns()        { return getOr(VALS.blockWitherSpawns, false); }
    @Override public boolean raidCurfewEnabled()        { return getOr(VALS.raidCurfewEnabled, false); }
    /**
     * Returns the raw string, which is not checked against HH:mm here.
     */
    @Override public String raidCurfewStart()           { return getOr(VALS.raidCurfewStart, "22:00"); }
    @Override public String raidCurfewEnd()             { return getOr(VALS.raidCurfewEnd, "06:00"); }
    @Override public String raidCurfewTimeZone()        { return getOr(VALS.raidCurfewTimeZone, "UTC"); }
    @Override public int chunkCaptureAfkThresholdSeconds() { return getOr(VALS.chunkCaptureAfkThresholdSeconds, 60); }
    /**
     * With the fallback at the lowest int, a failed read leaves no lower bound on the capture
     * band.
     */
    @Override public int chunkCaptureMinY() { return getOr(VALS.chunkCaptureMinY, Integer.MIN_VALUE); }
    /**
     * The highest int as fallback, so a failed read leaves no upper bound either.
     */
    @Override public int chunkCaptureMaxY() { return getOr(VALS.chunkCaptureMaxY, Integer.MAX_VALUE); }
    @Override public boolean chunkCaptureGlowEnabled() { return getOr(VALS.chunkCaptureGlowEnabled, true); }

    /**
     * Catches Exception, not one specific type, so any failure in key.get(), such as reading
     * before the config is loaded, returns the fallback instead of propagating. Throwables that
     * are not Exceptions still propagate. The shared type parameter T forces each fallback to
     * match its handle's value type.
     */
    private static <T> T getOr(ModConfigSpec.ConfigValue<T> key, T fallback) {
        try { return key.get(); } catch (Exception e) { return fallback; }
    }
}
