/*
 * Declares the server-side gameplay settings as a NeoForge ModConfigSpec and exposes them through
 * the WnGameplayConfig interface. A static initializer runs the nested Vals constructor against
 * one builder, which registers each setting under a named section with a default and a range or an
 * allowed list, and then builds SPEC from that same builder. Callers get an implementation from
 * get(), and each accessor reads its value from the shared static VALS handles at the moment it is
 * called, so no value is cached per instance. When a read throws, the accessor returns a
 * hard-coded fallback equal to the default given to the builder; warModel also maps the stored
 * string onto the WarModel enum.
 */
package dev.zendenex.nationsandwars.config;

import dev.zendenex.nationsandwars.api.WnGameplayConfig;
import dev.zendenex.nationsandwars.war.WarModel;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Has no instance fields, so every object returned by get() reads the same static handles and
 * behaves identically.
 */
public final class WnServerConfig implements WnGameplayConfig {

    /**
     * Built once in the static initializer, after VALS has registered its entries on the same
     * builder; it carries the section layout, defaults and validation rules for every setting
     * below.
     */
    public static final ModConfigSpec SPEC;
    /**
     * Handles created while SPEC was being built; every accessor reads through one of them.
     */
    private static final Vals VALS;

    /**
     * Private, so get() is the only way code outside this class obtains an instance.
     */
    private WnServerConfig() {}

    /**
     * Returns a fresh object on each call; because the accessors read the static handles at call
     * time, a caller that keeps this object still sees each value as it stands when that accessor
     * is invoked.
     */
    public static WnGameplayConfig get() { return new WnServerConfig(); }

    /**
     * Each accessor passes its handle and a fallback to getOr; the fallback literals repeat the
     * defaults given in the Vals constructor, so changing a default in only one place makes a
     * failed read disagree with a freshly written config.
     */
    @Override public int    claimsPerMemberBase()               { return getOr(VALS.claimsPerMemberBase, 8); }
    @Override public int    claimsPerMemberMax()                { return getOr(VALS.claimsPerMemberMax, 64); }
    @Override public boolean requireContiguousClaims()             { return getOr(VALS.requireContiguousClaims, false); }
    @Override public int    warDeclarationCooldownTicks()       { return getOr(VALS.warDeclarationCooldownTicks, 2400); }
    @Override public int    warEndCooldownTicks()               { return getOr(VALS.warEndCooldownTicks, 144000); }
    /**
     * 0.01 must be a double literal because T is Double for a DoubleValue handle; the same holds
     * for whole-number doubles below such as 50.0 and 0.0.
     */
    @Override public double chunkStrengthDecayRate()            { return getOr(VALS.chunkStrengthDecayRate, 0.01); }
    @Override public int    minMembersToDeclarWar()             { return getOr(VALS.minMembersToDeclarWar, 1); }
    /**
     * Not routed through getOr because the stored string still has to be converted; the one catch
     * covers both a failed read and valueOf rejecting a name, and either way yields CHUNK_CAPTURE,
     * matching the spec default.
     */
    @Override public WarModel warModel() {
        // A stored "CHUNK_CAPTURE" maps straight to that constant; a string with no matching
        // constant makes valueOf throw IllegalArgumentException, which lands in the catch.
        try { return WarModel.valueOf(VALS.warModel.get().toUpperCase()); }
        catch (Exception e) { return WarModel.CHUNK_CAPTURE; }
    }
    @Override public int    warScoreToWin()                     { return getOr(VALS.warScoreToWin, 100); }
    @Override public int    captureTicksBase()                  { return getOr(VALS.captureTicksBase, 200); }
    @Override public int    siegeHoldTicks()                    { return getOr(VALS.siegeHoldTicks, 12000); }
    @Override public int    attritionPointsPerTick()                 { return getOr(VALS.attritionPointsPerTick, 1); }
    @Override public int    maxConcurrentWarsPerNation()        { return getOr(VALS.maxConcurrentWarsPerNation, 3); }
    @Override public int    minClaimsToDeclareWar()             { return getOr(VALS.minClaimsToDeclareWar, 0); }
    @Override public boolean warDeclarationsEnabled()                 { return getOr(VALS.warDeclarationsEnabled, true); }
    @Override public double warSizeParityMinRatio()                    { return getOr(VALS.warSizeParityMinRatio, 0.0); }
    @Override public int  soloClaimCap()                                { return getOr(VALS.soloClaimCap, 1); }
    @Override public boolean requireWarApproval()                         { return getOr(VALS.requireWarApproval, true); }
    @Override public boolean requireNationApproval()                     { return getOr(VALS.requireNationApproval, true); }
    @Override public boolean requireBannerApproval()                     { return getOr(VALS.requireBannerApproval, true); }
    @Override public int    annexPercent()                      { return getOr(VALS.annexPercent, 50); }
    @Override public int    postWarProtectionTicks()            { return getOr(VALS.postWarProtectionTicks, 6000); }
    @Override public boolean allowFriendlyFire()            { return getOr(VALS.allowFriendlyFire, false); }
    @Override public int    offlineRaidProtectionTicks()       { return getOr(VALS.offlineRaidProtectionTicks, 0); }
    /**
     * List.copyOf turns the wildcard List<? extends String> into an unmodifiable List<String>, so
     * callers can't alter the config's list through the returned value; the empty fallback passes
     * through the same copy.
     */
    @Override public List<String> excludedDimensions()       { return List.copyOf(getOr(VALS.excludedDimensions, List.of())); }
    @Override public double warVoteQuorumPercent()             { return getOr(VALS.warVoteQuorumPercent, 50.0); }
    @Override public double warVoteApprovalPercent()            { return getOr(VALS.warVoteApprovalPercent, 50.0); }
    @Override public int    warVoteTimeoutTicks()                { return getOr(VALS.warVoteTimeoutTicks, 6000); }
    /**
     * The L suffix is required: getOr's T is fixed to Long by the LongValue handle, and a plain
     * int literal would box to Integer and fail to compile.
     */
    @Override public long   seasonLengthTicks()                { return getOr(VALS.seasonLengthTicks, 0L); }
    @Override public int    seasonLeaderboardSize()               { return getOr(VALS.seasonLeaderboardSize, 10); }
    @Override public boolean protectHomeClaimFromCapture()        { return getOr(VALS.protectHomeClaimFromCapture, false); }
    @Override public long   kothRewardAmount()                 { return getOr(VALS.kothRewardAmount, 0L); }
    @Override public boolean claimEnvironmentProtection()      { return getOr(VALS.claimEnvironmentProtection, true); }
    @Override public int    conquestScoreBase()                { return getOr(VALS.conquestScoreBase, 20); }
    @Override public int    homeTeleportChannelTicks()         { return getOr(VALS.homeTeleportChannelTicks, 100); }
    @Override public boolean showRankTag()                     { return getOr(VALS.showRankTag, true); }
    @Override public boolean nationTagAsSuffix()                { return getOr(VALS.nationTagAsSuffix, false); }
    @Override public boolean economyEnabled()                  { return getOr(VALS.economyEnabled, true); }
    @Override public int    claimXpPerChunk()                  { return getOr(VALS.claimXpPerChunk, 10); }
    @Override public long   warDeclarationCost()               { return getOr(VALS.warDeclarationCost, 0L); }
    @Override public long   claimUpkeepPerChunkPerDay()          { return getOr(VALS.claimUpkeepPerChunkPerDay, 0L); }
    @Override public int    maxProtectedAssetsPerNation()         { return getOr(VALS.maxProtectedAssetsPerNation, 5); }
    @Override public int    treasurySeizurePercent()             { return getOr(VALS.treasurySeizurePercent, 0); }
    @Override public int    leverageNormalizer()               { return getOr(VALS.leverageNormalizer, 40); }
    @Override public int    maxLeverageBudget()                { return getOr(VALS.maxLeverageBudget, 100); }
    @Override public double leverageSlack()                    { return getOr(VALS.leverageSlack, 1.15); }
    @Override public double cessionWeight()                    { return getOr(VALS.cessionWeight, 3.0); }
    @Override public double reparationWeight()                 { return getOr(VALS.reparationWeight, 0.6); }
    @Override public double tributeWeight()                    { return getOr(VALS.tributeWeight, 25.0); }
    @Override public double vassalageWeight()                  { return getOr(VALS.vassalageWeight, 60.0); }
    @Override public double dmzWeight()                        { return getOr(VALS.dmzWeight, 1.5); }
    @Override public double vassalageDominanceFloor()          { return getOr(VALS.vassalageDominanceFloor, 0.75); }
    @Override public long   tributeIntervalTicks()             { return getOr(VALS.tributeIntervalTicks, 24000L); }
    @Override public long   tributeDurationTicks()             { return getOr(VALS.tributeDurationTicks, 168000L); }
    @Override public long   vassalageDurationTicks()           { return getOr(VALS.vassalageDurationTicks, 168000L); }
    @Override public long   dmzDurationTicks()                 { return getOr(VALS.dmzDurationTicks, 72000L); }
    @Override public double ultimatumThreshold()               { return getOr(VALS.ultimatumThreshold, 0.6); }
    @Override public int    ultimatumGraceTicks()              { return getOr(VALS.ultimatumGraceTicks, 2400); }
    @Override public int    peaceNegotiationTicks()            { return getOr(VALS.peaceNegotiationTicks, 6000); }
    @Override public double autoResolveDominanceThreshold()    { return getOr(VALS.autoResolveDominanceThreshold, 0.5); }
    @Override public double mediationOverreach()                { return getOr(VALS.mediationOverreach, 1.3); }
    @Override public int    warHistoryMaxEntries()             { return getOr(VALS.warHistoryMaxEntries, 100); }
    @Override public int    diplomacyHistoryMaxEntries()       { return getOr(VALS.diplomacyHistoryMaxEntries, 100); }
    @Override public int    nationLogMaxEntries()              { return getOr(VALS.nationLogMaxEntries, 50); }
    @Override public int    claimReleaseChunksPerTick()        { return getOr(VALS.claimReleaseChunksPerTick, 5); }
    @Override public boolean commandNamespacePrefixEnabled()    { return getOr(VALS.commandNamespacePrefixEnabled, false); }
    @Override public boolean bookApplicationsEnabled()          { return getOr(VALS.bookApplicationsEnabled, false); }
    @Override public boolean bannerClaimingEnabled()            { return getOr(VALS.bannerClaimingEnabled, false); }
    @Override public boolean goatHornWarDeclarationEnabled()    { return getOr(VALS.goatHornWarDeclarationEnabled, false); }
    @Override public int     goatHornWarDeclarationRadiusChunks() { return getOr(VALS.goatHornWarDeclarationRadiusChunks, 3); }

    // Falls back to the given default when the value can't be read (e.g. config not loaded yet).
    private static <T> T getOr(ModConfigSpec.ConfigValue<T> val, T def) {
        // T is taken from the handle's own type, so def must be the same boxed type; the catch
        // takes any Exception, so a failed read of any kind returns def to the gameplay code that
        // asked instead of propagating.
        try { return val.get(); } catch (Exception e) { return def; }
    }

    /**
     * One handle per setting; its constructor both creates the handles and registers them on the
     * builder, so constructing it is what defines the config layout. The order of these field
     * declarations does not matter; the file layout follows the order of the define calls and the
     * push/pop sections.
     */
    private static final class Vals {
        final ModConfigSpec.IntValue claimsPerMemberBase;
        final ModConfigSpec.IntValue claimsPerMemberMax;
        final ModConfigSpec.IntValue soloClaimCap;
        final ModConfigSpec.BooleanValue requireContiguousClaims;
        final ModConfigSpec.IntValue warDeclarationCooldownTicks;
        final ModConfigSpec.IntValue warEndCooldownTicks;
        final ModConfigSpec.DoubleValue chunkStrengthDecayRate;
        final ModConfigSpec.IntValue minMembersToDeclarWar;
        /**
         * Kept as a String handle rather than an enum; warModel() does the enum conversion.
         */
        final ModConfigSpec.ConfigValue<String> warModel;
        final ModConfigSpec.IntValue warScoreToWin;
        final ModConfigSpec.IntValue captureTicksBase;
        final ModConfigSpec.IntValue siegeHoldTicks;
        final ModConfigSpec.IntValue attritionPointsPerTick;
        final ModConfigSpec.IntValue maxConcurrentWarsPerNation;
        final ModConfigSpec.IntValue minClaimsToDeclareWar;
        final ModConfigSpec.BooleanValue warDeclarationsEnabled;
        final ModConfigSpec.DoubleValue warSizeParityMinRatio;
        final ModConfigSpec.BooleanValue requireWarApproval;
        final ModConfigSpec.BooleanValue requireNationApproval;
        final ModConfigSpec.BooleanValue requireBannerApproval;
        final ModConfigSpec.IntValue offlineRaidProtectionTicks;
        /**
         * The wildcard element type is what defineListAllowEmpty returns, which is why the
         * accessor copies it into a List<String>.
         */
        final ModConfigSpec.ConfigValue<List<? extends String>> excludedDimensions;
        final ModConfigSpec.DoubleValue warVoteQuorumPercent;
        final ModConfigSpec.DoubleValue warVoteApprovalPercent;
        final ModConfigSpec.IntValue warVoteTimeoutTicks;
        final ModConfigSpec.LongValue seasonLengthTicks;
        final ModConfigSpec.IntValue seasonLeaderboardSize;
        final ModConfigSpec.BooleanValue protectHomeClaimFromCapture;
        final ModConfigSpec.LongValue kothRewardAmount;
        final ModConfigSpec.IntValue annexPercent;
        final ModConfigSpec.IntValue postWarProtectionTicks;
        final ModConfigSpec.BooleanValue allowFriendlyFire;
        final ModConfigSpec.BooleanValue claimEnvironmentProtection;
        final ModConfigSpec.IntValue conquestScoreBase;
        final ModConfigSpec.IntValue homeTeleportChannelTicks;
        final ModConfigSpec.BooleanValue showRankTag;
        final ModConfigSpec.BooleanValue nationTagAsSuffix;
        final ModConfigSpec.BooleanValue economyEnabled;
        final ModConfigSpec.IntValue claimXpPerChunk;
        final ModConfigSpec.LongValue warDeclarationCost;
        final ModConfigSpec.LongValue claimUpkeepPerChunkPerDay;
        final ModConfigSpec.IntValue maxProtectedAssetsPerNation;
        final ModConfigSpec.IntValue treasurySeizurePercent;
        final ModConfigSpec.IntValue leverageNormalizer;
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
        final ModConfigSpec.DoubleValue ultimatumThreshold;
        final ModConfigSpec.IntValue ultimatumGraceTicks;
        final ModConfigSpec.IntValue peaceNegotiationTicks;
        final ModConfigSpec.DoubleValue autoResolveDominanceThreshold;
        final ModConfigSpec.DoubleValue mediationOverreach;
        final ModConfigSpec.IntValue warHistoryMaxEntries;
        final ModConfigSpec.IntValue diplomacyHistoryMaxEntries;
        final ModConfigSpec.IntValue nationLogMaxEntries;
        final ModConfigSpec.IntValue claimReleaseChunksPerTick;
        final ModConfigSpec.BooleanValue commandNamespacePrefixEnabled;
        final ModConfigSpec.BooleanValue bookApplicationsEnabled;
        final ModConfigSpec.BooleanValue bannerClaimingEnabled;
        final ModConfigSpec.BooleanValue goatHornWarDeclarationEnabled;
        final ModConfigSpec.IntValue goatHornWarDeclarationRadiusChunks;

        /**
         * Must receive the builder that later builds SPEC. Each push opens a named section and the
         * matching pop closes it, so every key defined in between lives under that section, e.g.
         * claims.claimsPerMemberBase; a missing pop would nest every later section inside the
         * unclosed one.
         */
        Vals(ModConfigSpec.Builder b) {
            b.push("claims");
            // Ranged defines take a key, a default and an inclusive minimum and maximum; here the
            // default 8 lies inside 1..512.
            claimsPerMemberBase = b.comment("Base claims per member").defineInRange("claimsPerMemberBase", 8, 1, 512);
            // The range starts at 1, so this cap can never be set to zero.
            claimsPerMemberMax  = b.comment("Hard cap on total claims per nation").defineInRange("claimsPerMemberMax", 64, 1, 4096);
            // Unlike the per-member values, 0 is inside the range here.
            soloClaimCap = b.comment("Claim cap for a player who hasn't joined or founded a nation")
                .defineInRange("soloClaimCap", 1, 0, 4096);
            requireContiguousClaims = b.comment("Require voluntary claims to border your nation's existing territory in the same dimension (anti-grief)")
                .define("requireContiguousClaims", false);
            // The validator accepts an element only if it is a String, which also rules out null
            // because null instanceof String is false; an empty list is allowed and is the
            // default.
            excludedDimensions = b.comment("Dimension IDs (e.g. \"vaultmc:the_vault\") where no chunk can ever be claimed by any nation, and so is never contested by any war either. Empty by default.")
                .defineListAllowEmpty("excludedDimensions", List.of(), o -> o instanceof String);
            // Closes the claims section before war opens; every section below follows the same
            // push, defines, pop pattern.
            b.pop();

            b.push("war");
            // The key is declarationCooldownTicks, not the field name, so the file path is
            // war.declarationCooldownTicks; renaming the string changes which entry is read.
            warDeclarationCooldownTicks = b.comment("Ticks between war declaration and war start (2400 = 2 min)")
                .defineInRange("declarationCooldownTicks", 2400, 0, Integer.MAX_VALUE);
            // Key is endCooldownTicks under war; its minimum is 1, while the declaration cooldown
            // accepts 0.
            warEndCooldownTicks = b.comment("Ticks until a war times out (144000 = 2 hours)")
                .defineInRange("endCooldownTicks", 144000, 1, Integer.MAX_VALUE);
            // The key keeps the same spelling as the field and the accessor, range 1..100.
            minMembersToDeclarWar = b.comment("Minimum members a nation must have to declare war")
                .defineInRange("minMembersToDeclarWar", 1, 1, 100);
            // The allowed values are built from WarModel.values() when this runs, so a new enum
            // constant is accepted without editing this call; the comment text is written by hand
            // and is not derived from the enum.
            warModel = b.comment("War model: CHUNK_CAPTURE, ATTRITION, SIEGE, OBJECTIVES, NEGOTIATED")
                .defineInList("warModel", "CHUNK_CAPTURE",
                    Arrays.stream(WarModel.values()).map(Enum::name).toList());
            warScoreToWin = b.comment("Score threshold to win a war (CHUNK_CAPTURE, ATTRITION, OBJECTIVES)")
                .defineInRange("warScoreToWin", 100, 1, 10000);
            // The upper bound of 72000 ticks is one hour at 20 ticks per second.
            captureTicksBase = b.comment("Ticks required to capture one chunk")
                .defineInRange("captureTicksBase", 200, 1, 72000);
            siegeHoldTicks = b.comment("Ticks attacker must hold defender home to win a SIEGE war")
                .defineInRange("siegeHoldTicks", 12000, 1, Integer.MAX_VALUE);
            // 0 is inside the range, giving no points per chunk.
            attritionPointsPerTick = b.comment("War-score points per enemy-owned chunk a side has presence in, per scoring interval (ATTRITION, NEGOTIATED)")
                .defineInRange("attritionPointsPerTick", 1, 0, 10000);
            maxConcurrentWarsPerNation = b.comment("Maximum simultaneous active wars per nation")
                .defineInRange("maxConcurrentWarsPerNation", 3, 1, 100);
            minClaimsToDeclareWar = b.comment("Minimum claimed chunks a nation must own to declare war")
                .defineInRange("minClaimsToDeclareWar", 0, 0, 4096);
            // A plain boolean define has no range; both values are valid.
            warDeclarationsEnabled = b.comment("Master switch: false blocks /wn war declare and declare-as outright, before any other gate. Nations, claims, and diplomacy keep working; only starting a war is disabled.")
                .define("warDeclarationsEnabled", true);
            // The D-suffixed literals make the call resolve to the double overload of
            // defineInRange that returns a DoubleValue; with int literals the int overload would
            // be chosen and the assignment would not compile.
            warSizeParityMinRatio = b.comment("Blocks a declaration when the declarer's member count is more than this many times the target's. 0 disables the check.")
                .defineInRange("warSizeParityMinRatio", 0.0D, 0.0D, 1000.0D);
            requireWarApproval = b.comment("Require staff to approve war declarations (/wn admin war approve) before the countdown starts")
                .define("requireWarApproval", true);
            requireNationApproval = b.comment("Require staff to approve nation creation (/wn admin nation approve <player>) before the nation is founded")
                .define("requireNationApproval", true);
            requireBannerApproval = b.comment("Require staff to approve a nation's custom-painted banner (/wn admin banner approve <nation>) before it replaces the current one")
                .define("requireBannerApproval", true);
            offlineRaidProtectionTicks = b.comment("Grace window, in ticks, during which a nation with no member online anywhere is immune to every composable war engine's capture progress. Measured from the last member's most recent login/logout. 0 disables offline raid protection.")
                .defineInRange("offlineRaidProtectionTicks", 0, 0, Integer.MAX_VALUE);
            // Vote settings use a 0..100 percent scale, unlike the dominance and threshold
            // settings in the negotiated section, which are fractions in 0.0..1.0.
            warVoteQuorumPercent = b.comment("Percent of a nation's members who must vote before a war-declaration vote can resolve, for nations with warVoteRequired on")
                .defineInRange("warVoteQuorumPercent", 50.0D, 0.0D, 100.0D);
            warVoteApprovalPercent = b.comment("Percent of CAST votes that must be yes for a war-declaration vote to pass once quorum is met")
                .defineInRange("warVoteApprovalPercent", 50.0D, 0.0D, 100.0D);
            // The minimum of 20 ticks is one second, so the timeout can't be set to zero.
            warVoteTimeoutTicks = b.comment("Ticks a live war-declaration vote stays open before it's tallied on whatever turnout it has (6000 = 5 min)")
                .defineInRange("warVoteTimeoutTicks", 6000, 20, Integer.MAX_VALUE);
            b.pop();

            b.push("season");
            // The 0L literals select the long overload, giving a LongValue that can range up to
            // Long.MAX_VALUE.
            seasonLengthTicks = b.comment("Ticks between automatic seasonal wipes (releases every nation's claims, zeroes treasury, resets progression, archives a leaderboard first). 0 disables automatic seasons; /wn admin season wipe always works regardless.")
                .defineInRange("seasonLengthTicks", 0L, 0L, Long.MAX_VALUE);
            seasonLeaderboardSize = b.comment("How many top nations (by claim count) are captured in each archived season's leaderboard")
                .defineInRange("seasonLeaderboardSize", 10, 0, 1000);
            b.pop();

            b.push("outcome");
            // A whole percent from 0 to 100, not a fraction.
            annexPercent = b.comment("Percent of loser claims annexed by winner on a decisive win")
                .defineInRange("annexPercent", 50, 0, 100);
            postWarProtectionTicks = b.comment("Ticks of re-declaration immunity granted to the loser after a war")
                .defineInRange("postWarProtectionTicks", 6000, 0, Integer.MAX_VALUE);
            b.pop();

            b.push("combat");
            allowFriendlyFire = b.comment("Whether allied nation members can damage each other")
                .define("allowFriendlyFire", false);
            claimEnvironmentProtection = b.comment("Shield claimed land from explosions, cross-border pistons, mob block-breaking and trampling")
                .define("claimEnvironmentProtection", true);
            // The minimum of 1 keeps the base score positive.
            conquestScoreBase = b.comment("CONQUEST base score; attacker win threshold = this * defender tier weight, points per capture = attacker tier weight")
                .defineInRange("conquestScoreBase", 20, 1, 100000);
            b.pop();

            b.push("territory");
            chunkStrengthDecayRate = b.comment("Strength decay rate per tick for unclaimed/inactive chunks")
                .defineInRange("chunkStrengthDecayRate", 0.01, 0.0, 1.0);
            // The upper bound of 72000 ticks is one hour at 20 ticks per second; 0 is inside the
            // range.
            homeTeleportChannelTicks = b.comment("Ticks a nation-home 'Go Home' teleport channels for before completing; cancelled by damage or movement (100 = 5s). 0 disables the channel (instant teleport).")
                .defineInRange("homeTeleportChannelTicks", 100, 0, 72000);
            protectHomeClaimFromCapture = b.comment("Excludes a nation's home claim entirely from chunk_capture/conquest/objectives capture (NOT siege, whose keep IS the point of that war type). False by default.")
                .define("protectHomeClaimFromCapture", false);
            b.pop();

            b.push("koth");
            // A long range, so large currency amounts fit.
            kothRewardAmount = b.comment("Currency paid to the winning nation's treasury when a recurring KOTH round (/wn admin koth) ends. 0 = no payout, round still runs.")
                .defineInRange("kothRewardAmount", 0L, 0L, Long.MAX_VALUE);
            b.pop();

            b.push("display");
            showRankTag = b.comment("Show the player's rank, from an external rank-provider mod (LuckPerms), as its own bracketed segment next to the nation tag in chat/tab list. No effect if no supported rank-provider mod is installed.")
                .define("showRankTag", true);
            nationTagAsSuffix = b.comment("Render the nation tag after the player's name instead of before it")
                .define("nationTagAsSuffix", false);
            b.pop();

            b.push("economy");
            economyEnabled = b.comment("Master switch for treasury/economy features: nation treasury deposit/withdraw, war declaration cost, claim upkeep, and negotiated-peace reparations/tribute/vassalage/DMZ. Cession and white peace stay available either way. Default true; set false for a server that doesn't want an economy layer at all.")
                .define("economyEnabled", true);
            claimXpPerChunk = b.comment("Nation XP awarded per net-new claimed chunk (drives leveling, see the claims section's per-level bonus)")
                .defineInRange("claimXpPerChunk", 10, 0, 100_000);
            warDeclarationCost = b.comment("Treasury cost to declare a war; the declaration is refused if the nation can't afford it. 0 disables the cost (declaring is free).")
                .defineInRange("warDeclarationCost", 0L, 0L, Long.MAX_VALUE);
            claimUpkeepPerChunkPerDay = b.comment("Treasury upkeep charged per claimed chunk, once per in-game day, to every nation holding claims. Never puts a nation in debt. 0 disables upkeep.")
                .defineInRange("claimUpkeepPerChunkPerDay", 0L, 0L, Long.MAX_VALUE);
            maxProtectedAssetsPerNation = b.comment("How many chunks a nation may flag as protected critical infrastructure at once")
                .defineInRange("maxProtectedAssetsPerNation", 5, 0, 4096);
            treasurySeizurePercent = b.comment("Percent of the loser's treasury seized by the winner when any composable war ends decisively (not via negotiated peace, which has its own reparations term). 0 disables it.")
                .defineInRange("treasurySeizurePercent", 0, 0, 100);
            b.pop();

            b.push("negotiated");
            // The minimum of 1 means this value can never be zero.
            leverageNormalizer = b.comment("Score-margin denominator for negotiated-peace dominance; a margin below this reads as a skirmish, not domination")
                .defineInRange("leverageNormalizer", 40, 1, Integer.MAX_VALUE);
            maxLeverageBudget = b.comment("Negotiating budget a side has at full (1.0) war-score dominance")
                .defineInRange("maxLeverageBudget", 100, 0, 1_000_000);
            // The floor of 1.0 keeps the multiplier from shrinking an entitlement; at the default
            // 1.15 an entitlement of 40 becomes 46.
            leverageSlack = b.comment("Multiplier on entitlement before a peace offer is rejected as unaffordable, allowing a small over-ask")
                .defineInRange("leverageSlack", 1.15D, 1.0D, 10.0D);
            cessionWeight = b.comment("Budget cost per percentage point of claims ceded in a peace offer")
                .defineInRange("cessionWeight", 3.0D, 0.0D, 1000.0D);
            reparationWeight = b.comment("Budget cost per percentage point of treasury demanded as reparations in a peace offer")
                .defineInRange("reparationWeight", 0.6D, 0.0D, 1000.0D);
            tributeWeight = b.comment("Flat budget cost to attach recurring tribute to a peace offer")
                .defineInRange("tributeWeight", 25.0D, 0.0D, 1000.0D);
            vassalageWeight = b.comment("Flat budget cost to force vassalage in a peace offer")
                .defineInRange("vassalageWeight", 60.0D, 0.0D, 1000.0D);
            dmzWeight = b.comment("Budget cost per percentage point of claims placed under a DMZ in a peace offer")
                .defineInRange("dmzWeight", 1.5D, 0.0D, 1000.0D);
            vassalageDominanceFloor = b.comment("Minimum dominance (0.0-1.0) required to force vassalage at all, on top of its budget cost")
                .defineInRange("vassalageDominanceFloor", 0.75D, 0.0D, 1.0D);
            // 24000 ticks is one Minecraft day, so the 168000 defaults for tribute and vassalage
            // are seven days and the DMZ default of 72000 is three; each of these durations has a
            // minimum of 1.
            tributeIntervalTicks = b.comment("How often an active tribute obligation is charged")
                .defineInRange("tributeIntervalTicks", 24000L, 1L, Long.MAX_VALUE);
            tributeDurationTicks = b.comment("How long a tribute obligation lasts once imposed")
                .defineInRange("tributeDurationTicks", 168000L, 1L, Long.MAX_VALUE);
            vassalageDurationTicks = b.comment("How long an imposed vassalage lasts, blocking the vassal from declaring war on its overlord")
                .defineInRange("vassalageDurationTicks", 168000L, 1L, Long.MAX_VALUE);
            dmzDurationTicks = b.comment("How long an established DMZ blocks capture/annexation of its chunks")
                .defineInRange("dmzDurationTicks", 72000L, 1L, Long.MAX_VALUE);
            // A fraction in 0.0..1.0, the same scale as vassalageDominanceFloor and
            // autoResolveDominanceThreshold.
            ultimatumThreshold = b.comment("Minimum self-dominance (0.0-1.0) required to issue an ultimatum")
                .defineInRange("ultimatumThreshold", 0.6D, 0.0D, 1.0D);
            ultimatumGraceTicks = b.comment("How long the responder has to accept a live ultimatum before it auto-resolves")
                .defineInRange("ultimatumGraceTicks", 2400, 1, Integer.MAX_VALUE);
            peaceNegotiationTicks = b.comment("How long a live peace offer with no ultimatum stands before the war auto-resolves it")
                .defineInRange("peaceNegotiationTicks", 6000, 1, Integer.MAX_VALUE);
            autoResolveDominanceThreshold = b.comment("Minimum |dominance| for auto-resolution's dominance-based default terms, below this it's white peace instead")
                .defineInRange("autoResolveDominanceThreshold", 0.5D, 0.0D, 1.0D);
            // The floor of 1.0 matches leverageSlack, so the multiplier can't go below one.
            mediationOverreach = b.comment("Slack multiplier a mediator's proposal may exceed either side's own entitlement by")
                .defineInRange("mediationOverreach", 1.3D, 1.0D, 10.0D);
            b.pop();

            b.push("history");
            // Every history cap has a minimum of 1, so none can be set to keep zero entries.
            warHistoryMaxEntries = b.comment("Hard cap on retained concluded-war records server-wide (WarHistoryStore), oldest evicted first. Pure history, no gameplay effect; only bounds memory/save-file growth and the /war history lookback window.")
                .defineInRange("warHistoryMaxEntries", 100, 1, 1_000_000);
            diplomacyHistoryMaxEntries = b.comment("Hard cap on retained diplomatic-relation-change records server-wide (DiplomacyHistoryStore), oldest evicted first. Pure history, no gameplay effect.")
                .defineInRange("diplomacyHistoryMaxEntries", 100, 1, 1_000_000);
            nationLogMaxEntries = b.comment("Hard cap on retained governance/membership log entries PER NATION (NationLogStore), oldest evicted first. Pure history, no gameplay effect.")
                .defineInRange("nationLogMaxEntries", 50, 1, 1_000_000);
            // With the default of 5 per tick, releasing 1000 chunks takes 200 ticks, which is 10
            // seconds at 20 ticks per second.
            claimReleaseChunksPerTick = b.comment("How many pending chunk-unclaims ClaimReleaseService drains per server tick (e.g. when a large nation disbands or a season wipe releases every claim at once). Higher finishes a mass release faster at the cost of more work per tick.")
                .defineInRange("claimReleaseChunksPerTick", 5, 1, 100_000);
            b.pop();

            b.push("commands");
            commandNamespacePrefixEnabled = b.comment("Nest every WN command under a shared /wn root (e.g. /wn nation, /wn war end) instead of registering bare top-level commands (/nation, /war end). Off by default. Enable this if another installed mod's command already claims one of WN's bare names (e.g. the Homeostatic Seasons mod claims /season). Requires a server restart (or a vanilla /reload) to take effect.")
                .define("commandNamespacePrefixEnabled", false);
            b.pop();

            b.push("immersion");
            bookApplicationsEnabled = b.comment("Right-clicking a signed written book titled 'Join: <Nation>' submits a /nation apply <Nation> application, as a physical/in-world alternative to typing the command. Purely an alternate UI trigger for the same application flow (application-policy nations still require officer approval, invite-only nations still reject it); off by default.")
                .define("bookApplicationsEnabled", false);
            bannerClaimingEnabled = b.comment("Shift-right-clicking a placed banner claims the player's current chunk for their nation (same rules as /nation claim); right-clicking a placed banner with flint and steel unclaims it (same as /nation unclaim). Off by default.")
                .define("bannerClaimingEnabled", false);
            goatHornWarDeclarationEnabled = b.comment("Right-clicking a placed banner with a goat horn declares war on the nation owning the nearest claimed chunk within goatHornWarDeclarationRadiusChunks of the banner (same rules as /war declare). Off by default.")
                .define("goatHornWarDeclarationEnabled", false);
            // Range 1..64, so the search radius can never be zero.
            goatHornWarDeclarationRadiusChunks = b.comment("Search radius, in chunks, goatHornWarDeclarationEnabled scans around the banner for the nearest foreign claim.")
                .defineInRange("goatHornWarDeclarationRadiusChunks", 3, 1, 64);
            b.pop();
        }
    }

    static {
        // Order matters: every handle must be defined on the builder before build() is called, so
        // VALS is assigned first and SPEC last; both fields are final and this block is their only
        // assignment.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        VALS = new Vals(b);
        SPEC = b.build();
    }
}
