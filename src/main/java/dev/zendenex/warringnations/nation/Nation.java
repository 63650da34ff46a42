package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.api.economy.EconomyAccountRef;
import dev.zendenex.warringnations.claim.ClaimKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * One nation: membership, leadership, roles, regions and progression xp. Mutators return the
 * resulting domain events.
 */
public final class Nation {

    private final NationId id;
    private String name;
    /** Never null; may be transferred. */
    private UUID leader;
    /**
     * The nation's co-leaders: members lifted above every configured rank while their configured
     * role is remembered in {@link #dormantRoleByPlayer}. At most {@link #MAX_CO_LEADERS} by default.
     */
    private final java.util.Set<UUID> coLeaders = new java.util.LinkedHashSet<>();
    private final Map<UUID, NationMember> members;
    /**
     * The built-in supreme role carried by the leader (rank {@link #LEADER_RANK}); not part of the
     * configured {@link #roles}.
     */
    private final NationCustomRole leaderRole = freshLeadershipRole("Leader");

    /**
     * The built-in supreme role carried by every co-leader (rank {@link #CO_LEADER_RANK}); not part
     * of the configured {@link #roles}.
     */
    private final NationCustomRole coLeaderRole = freshLeadershipRole("Co-Leader");

    /**
     * Each current co-leader's configured role, restored when their co-leader status is removed.
     */
    private final Map<UUID, NationRoleId> dormantRoleByPlayer = new LinkedHashMap<>();

    /** @return a fresh supreme leadership role with no explicit permissions. */
    private static NationCustomRole freshLeadershipRole(String roleName) {
        return new NationCustomRole(NationRoleId.random(), roleName, EnumSet.noneOf(NationPermission.class),
                0xFF9AA5B1, null, true, java.util.Set.of());
    }

    private NationColor color;
    private String description;
    /** Capital home position; null until set. */
    private NationHome home;
    /** Accumulated progression xp. Level is derived ({@link #levelForXp}), never stored. */
    private int xp = 0;
    /** Content tier; defaults to PROVINCE. */
    private NationTier tier = NationTier.PROVINCE;
    /** Epoch-millis creation time; restored from persistence on hydrate. */
    private long createdAt = System.currentTimeMillis();
    /** Watermark for the per-chunk claim xp credit (never decremented by claim loss). */
    private int peakClaimCount = 0;
    /** Wars won. */
    private int warsWon = 0;
    /** Wars lost. */
    private int warsLost = 0;
    /** Player-set short label; empty when unset. */
    private String tag = "";
    /** The nation preset id provenance (opaque). Empty when none was recorded. */
    private String appliedNationPresetId = "";
    /**
     * Per-nation display name for the leader role. Empty = "Leader" at the display seam.
     */
    private String leaderRoleName = "";
    /**
     * Whether this nation is sovereign. A non-sovereign nation sits under {@link #hostNation}.
     * Default {@code true}.
     */
    private boolean sovereign = true;
    /** The host nation while non-sovereign; {@code null} while sovereign. */
    private NationId hostNation = null;
    /** Player-set message of the day shown on the info screen; empty unless set. */
    private String motd = "";
    /** Player-designed shield banner: 512 ARGB pixels (16 wide x 32 tall), or {@code null} = auto shield. */
    private int[] customBanner = null;
    private NationRoles roles = NationRoles.seedDefaults();
    /** Named territorial regions with per-region delegates. */
    private NationRegions regions = NationRegions.empty();

    /** Decides how join requests land. */
    private NationJoinPolicy joinPolicy = NationJoinPolicy.APPLICATION;

    /** The questions stored for prospects to answer when they apply. */
    private List<String> applicationQuestions = List.of();

    /** Whether allies may build/break in this nation's claims. Default {@code true}. */
    private boolean allowAllyBuild = true;

    /**
     * When {@code true}, declaring war requires a passing {@code WAR_VOTE}; when {@code false}
     * (default), any member with {@code DECLARE_WAR} can declare directly.
     */
    private boolean warVoteRequired = false;

    /**
     * Operator-granted permanent bonus on top of the xp-derived {@link #claimCap}; always {@code >= 0}.
     * Added unconditionally — does NOT count against {@code claims-per-member-max}.
     */
    private int bonusClaims = 0;

    /** The economy account backing this nation's treasury, or {@code null} when none is bound. */
    private EconomyAccountRef treasuryAccount = null;

    /**
     * The treasury balance already converted to xp; only growth above it earns xp. Reset by
     * {@link #resetForNewSeason}.
     */
    private long xpCreditedBalance = 0L;

    // One-shot diplomacy milestone flags: each milestone's xp is granted once until the next
    // season reset.
    private boolean earnedFirstAllyXp = false;
    private boolean earnedFirstNapXp = false;

    /**
     * Reconstruction seam for persistence and tests: wraps an existing member map without firing
     * events.
     */
    private Nation(NationId id, String name, UUID leader,
                   Map<UUID, NationMember> memberMap, NationColor color, String description,
                   NationHome home) {
        this.id = id;
        this.name = NationNames.normalize(name);
        this.leader = leader;
        this.members = new LinkedHashMap<>(memberMap);
        this.color = color;
        this.description = description;
        this.home = home;
        // The leader always carries the leader role.
        NationMember lm = this.members.get(leader);
        if (lm != null && !this.leaderRole.id().equals(lm.roleId())) {
            this.members.put(leader, lm.withRoleId(this.leaderRole.id()));
        }
    }

    /**
     * Persistence/test seam: rebuilds a nation with persisted members (no events), the default
     * colour, no description and no home.
     */
    public static Nation restore(NationId id, String name, UUID leader,
                                 List<NationMember> persistedMembers) {
        Map<UUID, NationMember> map = new LinkedHashMap<>();
        for (NationMember member : persistedMembers) {
            map.put(member.playerId(), member);
        }
        return new Nation(id, name, leader, map, NationColor.defaultColor(), "", null);
    }

    /**
     * Persistence seam: rebuilds a nation with color, description and home restored from storage.
     */
    public static Nation restore(NationId id, String name, UUID leader,
                                 List<NationMember> persistedMembers, NationColor color,
                                 String description, NationHome home) {
        Map<UUID, NationMember> map = new LinkedHashMap<>();
        for (NationMember member : persistedMembers) {
            map.put(member.playerId(), member);
        }
        return new Nation(id, name, leader, map, color, description, home);
    }

    /**
     * Persistence/test seam: rebuilds a nation with a saved role list (ids preserved so member
     * assignments resolve).
     */
    public static Nation restore(NationId id, String name, UUID leader,
                                 List<NationMember> persistedMembers, NationRoles persistedRoles) {
        Nation nation = restore(id, name, leader, persistedMembers);
        nation.restoreRoles(persistedRoles);
        return nation;
    }

    /** Creates a nation led by {@code leader}; rejects a leader already in a nation or a taken name. */
    public static List<DomainEvent> create(NationDirectory directory,
                                           NationId id, String name, UUID leader) {
        if (directory.findByPlayer(leader).isPresent()) {
            throw new IllegalStateException("Player already belongs to a nation");
        }
        String norm = NationNames.normalize(name);
        if (directory.all().stream().anyMatch(n -> n.name().equalsIgnoreCase(norm))) {
            throw new IllegalStateException("A nation named '" + norm + "' already exists");
        }
        return createTrusted(directory, id, name, leader);
    }

    /** Creates a nation without the membership and name checks; callers already validated. */
    public static List<DomainEvent> createTrusted(NationDirectory directory,
                                                  NationId id, String name, UUID leader) {
        Nation nation = new Nation(id, name, leader, Map.of(), NationColor.assignedFor(id), "", null);
        nation.members.put(leader, new NationMember(leader, nation.leaderRole.id()));
        directory.add(nation);
        return List.of(new NationEvents.Created(id, name, leader));
    }

    /** Removes the nation from the directory. */
    public List<DomainEvent> disband(NationDirectory directory) {
        Set<UUID> members = new LinkedHashSet<>(this.members.keySet());
        directory.remove(id);
        return List.of(new NationEvents.Disbanded(id, members));
    }

    /** Renames the nation; no-op when the normalized name is unchanged. */
    public List<DomainEvent> rename(NationDirectory directory, String newName) {
        String norm = NationNames.normalize(newName);
        if (norm.equals(name)) {
            return List.of();
        }
        String oldName = name;
        name = norm;
        directory.onRenamed(id, norm);
        return List.of(new NationEvents.Renamed(id, oldName, norm));
    }

    /** Sets the nation colour; no-op when unchanged. */
    public List<DomainEvent> setColor(NationColor color) {
        if (color.equals(this.color)) {
            return List.of();
        }
        NationColor oldColor = this.color;
        this.color = color;
        return List.of(new NationEvents.ColorSet(id, oldColor, color));
    }

    /**
     * Sets the nation description. Control characters and {@code §} are stripped and the
     * result is capped at 200 chars; no-op when the normalized result matches the current value.
     */
    public List<DomainEvent> setDescription(String newDescription) {
        // Strip control characters and the section sign (§), cap at 200 chars.
        String clean = newDescription.replaceAll("[\\u0000-\\u001F\\u007F\\u00A7]", "");
        if (clean.length() > 200) {
            clean = clean.substring(0, 200);
        }
        if (clean.equals(this.description)) {
            return List.of();
        }
        String oldDescription = this.description;
        this.description = clean;
        return List.of(new NationEvents.DescriptionSet(id, oldDescription, clean));
    }

    /**
     * Sets the message of the day shown on the info screen. Control characters and {@code §} are
     * stripped and the result is capped at 200 chars; no-op when unchanged.
     */
    public List<DomainEvent> setMotd(String newMotd) {
        // Same sanitization as setDescription.
        String clean = newMotd.replaceAll("[\\u0000-\\u001F\\u007F\\u00A7]", "");
        if (clean.length() > 200) {
            clean = clean.substring(0, 200);
        }
        if (clean.equals(this.motd)) {
            return List.of();
        }
        String oldMotd = this.motd;
        this.motd = clean;
        return List.of(new NationEvents.MotdSet(id, oldMotd, clean));
    }

    /** The player-set short label; empty when unset. */
    public String tag() {
        return tag;
    }

    /**
     * Sets the nation tag. The value is stored as given ({@code null} becomes empty); no-op when
     * unchanged.
     */
    public List<DomainEvent> setTag(String newTag) {
        String clean = newTag == null ? "" : newTag;
        if (clean.equals(this.tag)) {
            return List.of();
        }
        String oldTag = this.tag;
        this.tag = clean;
        return List.of(new NationEvents.TagSet(id, oldTag, clean));
    }

    /** Restore seam: installs the persisted tag without firing an event. */
    public void restoreTag(String tag) {
        if (tag != null) {
            this.tag = tag;
        }
    }

    /** The preset id this nation's rules were seeded from (opaque); empty when none. */
    public String appliedNationPresetId() {
        return appliedNationPresetId;
    }

    /** Records the preset provenance (no event). */
    public void recordAppliedNationPreset(String presetId) {
        this.appliedNationPresetId = presetId == null ? "" : presetId;
    }

    /** Bulk-load seam for persistence (no event). */
    public void restoreAppliedNationPresetId(String presetId) {
        if (presetId != null) {
            this.appliedNationPresetId = presetId;
        }
    }

    /** The display name of the leader role; falls back to "Leader" when unset. */
    public String leaderRoleName() {
        return leaderRoleName.isEmpty() ? "Leader" : leaderRoleName;
    }

    /** The raw stored leader-role name ("" when unset). */
    public String leaderRoleNameRaw() {
        return leaderRoleName;
    }

    /**
     * Sets the leader role's display name. The value is stored as given ({@code null} becomes
     * empty); no-op when unchanged.
     */
    public List<DomainEvent> setLeaderRoleName(String newRoleName) {
        String clean = newRoleName == null ? "" : newRoleName;
        if (clean.equals(this.leaderRoleName)) {
            return List.of();
        }
        String oldName = this.leaderRoleName;
        this.leaderRoleName = clean;
        return List.of(new NationEvents.LeaderRoleNameSet(id, oldName, clean));
    }

    /** Restore seam: installs the persisted leader-role name without firing an event. */
    public void restoreLeaderRoleName(String name) {
        if (name != null) {
            this.leaderRoleName = name;
        }
    }

    /** Whether this nation is sovereign. Default {@code true}. */
    public boolean sovereign() {
        return sovereign;
    }

    /** The host nation while non-sovereign, or {@link Optional#empty()} while sovereign. */
    public Optional<NationId> hostNation() {
        return Optional.ofNullable(hostNation);
    }

    /**
     * Sets sovereignty and the host (cleared while sovereign). No-op when both are unchanged.
     */
    public List<DomainEvent> setSovereignty(boolean newSovereign, NationId newHost) {
        boolean hostChanged = newSovereign
            ? (this.hostNation != null)
            : !java.util.Objects.equals(this.hostNation, newHost);
        if (this.sovereign == newSovereign && !hostChanged) {
            return List.of();
        }
        boolean oldSovereign = this.sovereign;
        NationId oldHost = this.hostNation;
        this.sovereign = newSovereign;
        this.hostNation = newSovereign ? null : newHost;
        return List.of(new NationEvents.SovereigntyChanged(id, oldSovereign, this.sovereign,
            oldHost, this.hostNation));
    }

    /** Bulk-load seam for persistence (no event). */
    public void restoreSovereignty(boolean newSovereign, NationId newHost) {
        this.sovereign = newSovereign;
        this.hostNation = newSovereign ? null : newHost;
    }

    /** Fixed banner raster width in pixels. */
    public static final int BANNER_WIDTH = 16;
    /** Fixed banner raster height in pixels. */
    public static final int BANNER_HEIGHT = 32;
    /** Total pixel count of a stored custom banner (16x32). */
    public static final int BANNER_PIXEL_COUNT = BANNER_WIDTH * BANNER_HEIGHT;

    /**
     * The player-designed banner as packed ARGB pixels (16 wide x 32 tall), or {@code null} when the
     * nation uses the auto color shield. The returned array is a defensive copy.
     */
    public int[] customBanner() {
        return customBanner == null ? null : customBanner.clone();
    }

    /**
     * Sets the player-designed banner. Pass {@code null} to revert to the auto color shield.
     * The array is defensively copied; must hold exactly {@link #BANNER_PIXEL_COUNT} pixels when
     * non-null. No-op when unchanged.
     */
    public List<DomainEvent> setCustomBanner(int[] pixels) {
        if (pixels != null && pixels.length != BANNER_PIXEL_COUNT) {
            throw new IllegalArgumentException(
                "customBanner must be " + BANNER_PIXEL_COUNT + " pixels (" + BANNER_WIDTH + "x"
                    + BANNER_HEIGHT + "), got " + pixels.length);
        }
        if (java.util.Arrays.equals(pixels, this.customBanner)) {
            return List.of();
        }
        this.customBanner = pixels == null ? null : pixels.clone();
        return List.of(new NationEvents.BannerChanged(id, pixels != null));
    }

    /** Bulk-load seam for persistence (no event). A length mismatch leaves the banner unchanged. */
    public void restoreCustomBanner(int[] pixels) {
        if (pixels != null && pixels.length != BANNER_PIXEL_COUNT) {
            return;
        }
        this.customBanner = pixels == null ? null : pixels.clone();
    }

    public String motd() {
        return motd;
    }

    /** Bulk-load seam for persistence (no event). */
    public void restoreMotd(String newMotd) {
        if (newMotd != null) {
            this.motd = newMotd;
        }
    }

    /** Sets the capital home position; no-op when unchanged (including both null). */
    public List<DomainEvent> setHome(NationHome newHome) {
        if (java.util.Objects.equals(newHome, this.home)) {
            return List.of();
        }
        this.home = newHome;
        return List.of(new NationEvents.HomeSet(id, newHome));
    }

    /**
     * Adds xp and emits a {@link dev.zendenex.warringnations.nation.NationEvents.XpGained} event,
     * plus a {@link dev.zendenex.warringnations.nation.NationEvents.LevelUp} event when a level
     * boundary is crossed. Returns an empty list for non-positive {@code amount}.
     */
    public List<DomainEvent> addXp(int amount) {
        if (amount <= 0) {
            return List.of();
        }
        int oldLevel = level();
        xp += amount;
        int newLevel = level();
        List<DomainEvent> events = new ArrayList<>();
        events.add(new NationEvents.XpGained(id, amount, xp));
        if (newLevel > oldLevel) {
            events.add(new NationEvents.LevelUp(id, newLevel));
        }
        return events;
    }

    /**
     * Bulk-load seam for persistence: restores xp without emitting events (level is computed on
     * the fly from xp).
     */
    public void restoreXp(int xp) {
        this.xp = xp;
    }

    /**
     * Credits xp for growth past the peak claim count; shrinkage and regrowth within the peak earn
     * nothing.
     */
    public List<DomainEvent> recordClaimPeak(int currentClaimCount, WnGameplayConfig config) {
        if (currentClaimCount <= peakClaimCount) {
            return List.of();
        }
        int gained = currentClaimCount - peakClaimCount;
        peakClaimCount = currentClaimCount;
        return addXp(gained * config.claimXpPerChunk());
    }

    /** The watermark for the per-chunk claim xp credit. */
    public int peakClaimCount() {
        return peakClaimCount;
    }

    /** Grants the configured war-win xp. */
    public List<DomainEvent> awardWarWinXp(WnGameplayConfig config) {
        return addXp(config.warWinXp());
    }

    /**
     * Converts treasury growth above the credited watermark into xp, one xp per whole
     * {@code treasuryDepositCurrencyPerXp} (the remainder carries to the next call); no-op when the
     * configured rate is not positive.
     */
    public List<DomainEvent> recordTreasuryPeak(WnGameplayConfig config, long currentBalance) {
        long rate = config.treasuryDepositCurrencyPerXp();
        if (rate <= 0L) {
            return List.of();
        }
        if (currentBalance <= xpCreditedBalance) {
            return List.of();
        }
        long bankedDeposits = (currentBalance - xpCreditedBalance) / rate;
        if (bankedDeposits <= 0L) {
            return List.of();
        }
        xpCreditedBalance += bankedDeposits * rate;
        return addXp((int) Math.min(bankedDeposits, Integer.MAX_VALUE));
    }

    public long xpCreditedBalance() {
        return xpCreditedBalance;
    }

    /** Bulk-load seam for persistence (no event). Non-positive values are ignored. */
    public void restoreXpCreditedBalance(long credited) {
        if (credited > 0L) {
            this.xpCreditedBalance = credited;
        }
    }

    /** The economy account backing this treasury, or empty when none is bound. */
    public java.util.Optional<EconomyAccountRef> treasuryAccount() {
        return java.util.Optional.ofNullable(treasuryAccount);
    }

    /** Binds the treasury account. */
    public void bindTreasuryAccount(EconomyAccountRef accountRef) {
        this.treasuryAccount = accountRef;
    }

    /** Bulk-load seam for persistence (no event). */
    public void restoreTreasuryAccount(EconomyAccountRef accountRef) {
        this.treasuryAccount = accountRef;
    }

    /**
     * Grants the diplomacy milestone xp, at most once per milestone until the next season reset.
     * No-op when the configured xp is not positive.
     */
    public List<DomainEvent> awardDiplomacyMilestone(DiplomacyMilestone milestone, WnGameplayConfig config) {
        if (config.diplomacyMilestoneXp() <= 0) {
            return List.of();
        }
        switch (milestone) {
            case FIRST_ALLY:
                if (earnedFirstAllyXp) return List.of();
                earnedFirstAllyXp = true;
                break;
            case FIRST_NAP:
                if (earnedFirstNapXp) return List.of();
                earnedFirstNapXp = true;
                break;
        }
        return addXp(config.diplomacyMilestoneXp());
    }

    /** Whether this nation already earned the first-alliance milestone xp this season. */
    public boolean earnedFirstAllyXp() {
        return earnedFirstAllyXp;
    }

    /** Whether this nation already earned the first-non-aggression milestone xp this season. */
    public boolean earnedFirstNapXp() {
        return earnedFirstNapXp;
    }

    /** Bulk-load seam for persistence (no event). {@code true} only ever sets the flag. */
    public void restoreDiplomacyMilestones(boolean firstAllyEarned, boolean firstNapEarned) {
        if (firstAllyEarned) earnedFirstAllyXp = true;
        if (firstNapEarned) earnedFirstNapXp = true;
    }

    /**
     * Per-nation season reset: zeroes xp, claim watermark, tier, credited treasury balance and the
     * milestone flags, and emits {@link NationEvents.SeasonReset}. War tallies are kept. No-op when
     * already reset.
     */
    public List<DomainEvent> resetForNewSeason() {
        if (xp == 0 && peakClaimCount == 0 && tier == NationTier.PROVINCE && xpCreditedBalance == 0L
            && !earnedFirstAllyXp && !earnedFirstNapXp) {
            return List.of();
        }
        xp = 0;
        peakClaimCount = 0;
        tier = NationTier.PROVINCE;
        xpCreditedBalance = 0L;
        // The milestone xp can be earned again in the new season.
        earnedFirstAllyXp = false;
        earnedFirstNapXp = false;
        return List.of(new NationEvents.SeasonReset(id));
    }

    /** Bulk-load seam for persistence (no event): restores the claim-xp watermark. */
    public void restorePeakClaims(int peakClaims) {
        if (peakClaims > 0) {
            this.peakClaimCount = peakClaims;
        }
    }

    /** Wars won. */
    public int warsWon() {
        return warsWon;
    }

    /** Wars lost. */
    public int warsLost() {
        return warsLost;
    }

    /** Records a finished war: {@code won} counts a win, otherwise a loss. */
    public void recordWarResult(boolean won) {
        if (won) warsWon++; else warsLost++;
    }

    /** Bulk-load seam for persistence; non-positive counts are ignored. */
    public void restoreWarRecord(int wonCount, int lostCount) {
        if (wonCount > 0) { this.warsWon = wonCount; }
        if (lostCount > 0) { this.warsLost = lostCount; }
    }

    /** Sets the tier; no-op when null or unchanged. */
    public List<DomainEvent> setTier(NationTier newTier) {
        if (newTier == null || newTier == this.tier) {
            return List.of();
        }
        this.tier = newTier;
        return List.of(new NationEvents.TierChanged(id, newTier));
    }

    /** Bulk-load seam for persistence (no event). */
    public void restoreTier(NationTier newTier) {
        if (newTier != null) {
            this.tier = newTier;
        }
    }

    public NationRoles roles() {
        return roles;
    }

    /** The built-in leader role (see {@link #leaderRole}). */
    public NationCustomRole leaderRole() {
        return leaderRole;
    }

    /** The built-in co-leader role held by every co-leader. */
    public NationCustomRole coLeaderRole() {
        return coLeaderRole;
    }

    public NationRegions regions() {
        return regions;
    }

    /** Restore seam for persistence (no event). */
    public void restoreRegions(NationRegions persistedRegions) {
        if (persistedRegions != null) {
            this.regions = persistedRegions;
        }
    }

    /** Restore seam for persistence (no events). */
    public void restoreRoles(NationRoles persistedRoles) {
        if (persistedRoles != null) {
            this.roles = persistedRoles;
        }
    }

    /** The join policy; decides how join requests land. */
    public NationJoinPolicy joinPolicy() {
        return joinPolicy;
    }

    /** Sets the join policy; no-op when null or unchanged. */
    public List<DomainEvent> setJoinPolicy(NationJoinPolicy newPolicy) {
        if (newPolicy == null || newPolicy == this.joinPolicy) {
            return List.of();
        }
        NationJoinPolicy old = this.joinPolicy;
        this.joinPolicy = newPolicy;
        return List.of(new NationEvents.JoinPolicyChanged(id, old, newPolicy));
    }

    /** Restore seam for persistence (no event). */
    public void restoreJoinPolicy(NationJoinPolicy policy) {
        if (policy != null) {
            this.joinPolicy = policy;
        }
    }

    /** The stored application questions prospects answer. */
    public List<String> applicationQuestions() {
        return applicationQuestions;
    }

    /** The default cap on application questions. */
    public static final int MAX_APPLICATION_QUESTIONS = 5;

    /**
     * Replaces the application questions. Questions are trimmed, blank ones are dropped and at most
     * {@link #MAX_APPLICATION_QUESTIONS} are kept; no-op when the result matches the current list.
     */
    public List<DomainEvent> setApplicationQuestions(List<String> newQuestions) {
        return setApplicationQuestions(newQuestions, MAX_APPLICATION_QUESTIONS);
    }

    /** As above, capped at {@code maxQuestions}. */
    public List<DomainEvent> setApplicationQuestions(List<String> newQuestions, int maxQuestions) {
        List<String> clean = newQuestions == null ? List.of()
            : newQuestions.stream().map(String::trim).filter(q -> !q.isEmpty())
                .limit(Math.max(0, maxQuestions)).toList();
        if (clean.equals(this.applicationQuestions)) {
            return List.of();
        }
        this.applicationQuestions = clean;
        return List.of(new NationEvents.ApplicationQuestionsChanged(id, clean.size()));
    }

    /** Restore seam for persistence (no event). */
    public void restoreApplicationQuestions(List<String> questions) {
        if (questions != null) {
            this.applicationQuestions = List.copyOf(questions);
        }
    }

    /** Whether allies may build/break in this nation's claims. Default {@code true}. */
    public boolean allowAllyBuild() {
        return allowAllyBuild;
    }

    /** Sets ally build/break access; no-op when unchanged. */
    public List<DomainEvent> setAllowAllyBuild(boolean value) {
        if (value == this.allowAllyBuild) {
            return List.of();
        }
        this.allowAllyBuild = value;
        return List.of(new NationEvents.AllyBuildAccessChanged(id, value));
    }

    /** Restore seam for persistence (no event). */
    public void restoreAllowAllyBuild(boolean value) {
        this.allowAllyBuild = value;
    }

    /**
     * Whether a passing {@code WAR_VOTE} is required before this nation may declare war.
     * Default {@code false}.
     */
    public boolean warVoteRequired() {
        return warVoteRequired;
    }

    /** Sets the war-vote requirement; no-op when unchanged. */
    public List<DomainEvent> setWarVoteRequired(boolean required) {
        if (required == this.warVoteRequired) {
            return List.of();
        }
        this.warVoteRequired = required;
        return List.of(new NationEvents.WarVoteRequiredChanged(id, required));
    }

    /** Restore seam for persistence (no event). */
    public void restoreWarVoteRequired(boolean value) {
        this.warVoteRequired = value;
    }

    /** Restore seam for persistence (no event): restores the persisted creation instant; non-positive is ignored. */
    public void restoreCreatedAt(long createdAt) {
        if (createdAt > 0) {
            this.createdAt = createdAt;
        }
    }

    /** New members start at the lowest-rank role. Rejects membership elsewhere. */
    public List<DomainEvent> addMember(NationDirectory directory, UUID player) {
        if (directory.findByPlayer(player).isPresent()) {
            throw new IllegalStateException("Player already belongs to a nation");
        }
        if (members.containsKey(player)) {
            return List.of();
        }
        NationCustomRole lowest = roles.lowestRank();
        NationMember member = new NationMember(player, lowest.id());
        members.put(player, member);
        directory.indexPlayer(player, id);
        return List.of(new NationEvents.MemberAdded(id, player, lowest.name()));
    }

    /**
     * Ousts a member. The leader cannot be removed (leadership must be transferred or the nation
     * disbanded).
     *
     * @return events; empty when {@code player} is not a member
     */
    public List<DomainEvent> removeMember(NationDirectory directory, UUID player) {
        if (player.equals(leader)) {
            throw new IllegalStateException("Cannot remove the leader; transfer leadership or disband first");
        }
        if (members.remove(player) == null) {
            return List.of();
        }
        coLeaders.remove(player);
        // Region delegates are scoped to membership: a former member cannot keep delegated rights.
        regions = regions.withoutDelegateEverywhere(player);
        directory.unindexPlayer(player);
        return List.of(new NationEvents.MemberRemoved(id, player));
    }

    /**
     * Assigns a configured role to a member. The leader's and co-leaders' roles cannot be changed
     * here; no-op when the member already holds the role.
     */
    public List<DomainEvent> setRole(NationDirectory directory, UUID player, NationRoleId roleId) {
        NationMember member = members.get(player);
        if (member == null) {
            throw new IllegalStateException("Player is not a member");
        }
        if (player.equals(leader)) {
            throw new IllegalStateException("Cannot change the leader's role; transfer leadership first");
        }
        // A co-leader's configured role is kept in reserve until their co-leader status is removed.
        if (isCoLeader(player)) {
            throw new IllegalStateException("Cannot change a co-leader's role; remove their co-leader status first");
        }
        NationCustomRole newRole = roles.byId(roleId)
            .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (roleId.equals(member.roleId())) {
            return List.of();
        }
        String oldName = roles.byId(member.roleId()).map(NationCustomRole::name).orElse("Unknown");
        members.put(player, member.withRoleId(roleId));
        directory.onRoleChanged(id, player, roles.rankOf(roleId).orElseThrow());
        return List.of(new NationEvents.MemberRoleChanged(id, player, oldName, newRole.name()));
    }

    /**
     * As {@link #setRole}, with an optional expiry tick ({@code null} = permanent). No-op when both
     * the role and the expiry are unchanged.
     */
    public List<DomainEvent> setRoleWithExpiry(NationDirectory directory, UUID player,
                                               NationRoleId roleId, Long expiresAtTick) {
        NationMember member = members.get(player);
        if (member == null) {
            throw new IllegalStateException("Player is not a member");
        }
        if (player.equals(leader)) {
            throw new IllegalStateException("Cannot change the leader's role; transfer leadership first");
        }
        if (isCoLeader(player)) {
            throw new IllegalStateException("Cannot change a co-leader's role; remove their co-leader status first");
        }
        NationCustomRole newRole = roles.byId(roleId)
            .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (roleId.equals(member.roleId()) && java.util.Objects.equals(expiresAtTick, member.roleExpiresAtTick())) {
            return List.of();
        }
        String oldName = roles.byId(member.roleId()).map(NationCustomRole::name).orElse("Unknown");
        members.put(player, member.withRoleId(roleId, expiresAtTick));
        directory.onRoleChanged(id, player, roles.rankOf(roleId).orElseThrow());
        return List.of(new NationEvents.MemberRoleChanged(id, player, oldName, newRole.name()));
    }

    /**
     * Reverts every role assignment whose expiry is at or before {@code currentTick} to
     * {@code fallbackRoleId}. No-op when the fallback role does not exist.
     */
    public List<DomainEvent> expireRoleAssignmentsDueBy(long currentTick, NationRoleId fallbackRoleId) {
        if (roles.byId(fallbackRoleId).isEmpty()) {
            return List.of(); // no existing fallback → expired roles don't revert
        }
        List<DomainEvent> events = new ArrayList<>();
        for (Map.Entry<UUID, NationMember> entry : new ArrayList<>(members.entrySet())) {
            NationMember member = entry.getValue();
            if (member.roleId() == null || member.roleExpiresAtTick() == null) {
                continue; // permanent assignment — never expires
            }
            if (member.roleExpiresAtTick() > currentTick) {
                continue; // not yet lapsed
            }
            if (member.roleId().equals(fallbackRoleId)) {
                continue; // already at the fallback
            }
            String oldRoleName = roles.byId(member.roleId()).map(NationCustomRole::name).orElse("Unknown");
            String fallbackName = roles.byId(fallbackRoleId).map(NationCustomRole::name).orElseThrow();
            members.put(entry.getKey(), member.withRoleId(fallbackRoleId));
            events.add(new NationEvents.MemberRoleExpired(id, entry.getKey(), oldRoleName, fallbackName));
        }
        return events;
    }

    /** Moves a member one rank up. Leaders and co-leaders cannot be promoted. */
    public List<DomainEvent> promote(NationDirectory directory, UUID player) {
        int rank = rankOf(player);
        if (rank == Integer.MAX_VALUE) {
            throw new IllegalStateException("Player is not a member");
        }
        if (rank < 0) {
            throw new IllegalStateException(
                "Cannot change a leader's role; transfer leadership or remove their co-leader status first");
        }
        if (rank == 0) {
            throw new IllegalStateException("Already holds the most senior role");
        }
        return setRole(directory, player, roles.atRank(rank - 1).id());
    }

    /**
     * Moves a member one rank down; the most junior rank is a floor, not a kick. Leaders and
     * co-leaders cannot be demoted.
     */
    public List<DomainEvent> demote(NationDirectory directory, UUID player) {
        int rank = rankOf(player);
        if (rank == Integer.MAX_VALUE) {
            throw new IllegalStateException("Player is not a member");
        }
        if (rank < 0) {
            throw new IllegalStateException(
                "Cannot change a leader's role; transfer leadership or remove their co-leader status first");
        }
        if (rank >= roles.size() - 1) {
            throw new IllegalStateException("Already holds the least senior role");
        }
        return setRole(directory, player, roles.atRank(rank + 1).id());
    }

    /**
     * Hands leadership to another member; the outgoing leader drops back to the lowest-rank role.
     * The incoming leader's co-leader entry (if any) is removed.
     */
    public List<DomainEvent> transferLeadership(NationDirectory directory, UUID player) {
        if (!members.containsKey(player)) {
            throw new IllegalStateException("Target is not a member");
        }
        if (player.equals(leader)) {
            return List.of();
        }
        UUID oldLeader = leader;
        coLeaders.remove(player);
        members.put(oldLeader, members.get(oldLeader).withRoleId(roles.lowestRank().id()));
        members.put(player, members.get(player).withRoleId(leaderRole.id()));
        leader = player;
        directory.onLeaderChanged(id, oldLeader, player);
        return List.of(new NationEvents.LeaderChanged(id, oldLeader, player));
    }

    /**
     * Lifts a member into {@link #coLeaders()}, at most {@link #MAX_CO_LEADERS}. Their configured
     * role is remembered and replaced by the co-leader role while they hold the seat.
     */
    public List<DomainEvent> addCoLeader(NationDirectory directory, UUID player) {
        return addCoLeader(directory, player, MAX_CO_LEADERS);
    }

    /** As above, with an explicit co-leader cap. */
    public List<DomainEvent> addCoLeader(NationDirectory directory, UUID player, int maxCoLeaders) {
        if (player == null || !members.containsKey(player)) {
            throw new IllegalStateException("Target is not a member");
        }
        if (player.equals(leader)) {
            throw new IllegalStateException("Already this nation's leader");
        }
        if (coLeaders.contains(player)) {
            return List.of();
        }
        if (coLeaders.size() >= maxCoLeaders) {
            throw new IllegalStateException(
                "A nation may have at most " + maxCoLeaders + " co-leaders");
        }
        NationMember member = members.get(player);
        dormantRoleByPlayer.put(player, member.roleId());
        members.put(player, member.withRoleId(coLeaderRole.id()));
        coLeaders.add(player);
        // Co-leaders are reported to the directory at rank 0.
        directory.onRoleChanged(id, player, 0);
        return List.of(new NationEvents.CoLeaderAdded(id, player));
    }

    /**
     * Returns a co-leader to their remembered configured role, falling back to the most junior
     * role if that role has since been deleted. Membership is kept.
     */
    public List<DomainEvent> removeCoLeader(NationDirectory directory, UUID player) {
        if (player == null || !coLeaders.remove(player)) {
            throw new IllegalStateException("Player is not a co-leader");
        }
        NationRoleId dormant = dormantRoleByPlayer.remove(player);
        NationMember member = members.get(player);
        if (member != null) {
            NationRoleId restored = dormant != null && roles.byId(dormant).isPresent()
                ? dormant : roles.lowestRank().id();
            members.put(player, member.withRoleId(restored));
        }
        // Report the rank they now hold; an unknown rank counts as the most junior.
        int rank = rankOf(player);
        directory.onRoleChanged(id, player, rank == Integer.MAX_VALUE ? roles.size() - 1 : rank);
        return List.of(new NationEvents.CoLeaderRemoved(id, player));
    }

    /**
     * Removes a leader or co-leader while another leader remains. Removing the leader hands
     * leadership to the earliest-joined co-leader.
     */
    public List<DomainEvent> removeLeader(NationDirectory directory, UUID player) {
        if (!isAnyLeader(player)) {
            throw new IllegalStateException("Player is not a leader of this nation");
        }
        if (leaderCount() <= 1) {
            throw new IllegalStateException("Cannot remove a nation's last leader; transfer leadership or disband instead");
        }
        if (!player.equals(leader)) {
            return removeCoLeader(directory, player);
        }
        return transferLeadership(directory, coLeaders.stream()
            .min(Comparator
                .comparingLong((UUID p) -> members.get(p) == null ? 0L : members.get(p).joinedAt())
                .thenComparing(UUID::toString))
            .orElseThrow());
    }

    /** The co-leaders; unmodifiable. */
    public Set<UUID> coLeaders() {
        return Collections.unmodifiableSet(coLeaders);
    }

    /** The leader followed by the co-leaders. */
    public List<UUID> leaders() {
        List<UUID> all = new ArrayList<>(1 + coLeaders.size());
        all.add(leader);
        all.addAll(coLeaders);
        return List.copyOf(all);
    }

    public int leaderCount() {
        return 1 + coLeaders.size();
    }

    public boolean isCoLeader(UUID player) {
        return player != null && coLeaders.contains(player);
    }

    public boolean isAnyLeader(UUID player) {
        return isLeader(player) || isCoLeader(player);
    }

    /**
     * Restore seam for persistence (no events): reinstates co-leaders, skipping null ids, the leader
     * and non-members, and keeping at most {@link #MAX_CO_LEADERS}.
     */
    public void restoreCoLeaders(Collection<UUID> persistedCoLeaders) {
        coLeaders.clear();
        dormantRoleByPlayer.clear();
        if (persistedCoLeaders == null) {
            return;
        }
        for (UUID player : persistedCoLeaders) {
            if (player == null || player.equals(leader) || !members.containsKey(player)) {
                continue;
            }
            if (coLeaders.size() >= MAX_CO_LEADERS) {
                break;
            }
            NationMember member = members.get(player);
            if (!coLeaderRole.id().equals(member.roleId())) {
                dormantRoleByPlayer.put(player, member.roleId());
                members.put(player, member.withRoleId(coLeaderRole.id()));
            }
            coLeaders.add(player);
        }
    }

    /**
     * The leader steps down: the most senior other member (then the earliest joined) takes over
     * and the outgoing leader drops back to the lowest-rank role.
     */
    public List<DomainEvent> abdicate(NationDirectory directory) {
        UUID oldLeader = leader;
        Optional<NationMember> successor = members.values().stream()
            .filter(m -> !m.playerId().equals(oldLeader))
            .min(Comparator
                .comparingInt((NationMember m) -> rankOf(m.playerId()))
                .thenComparingLong(NationMember::joinedAt)
                .thenComparing(m -> m.playerId().toString()));
        if (successor.isEmpty()) {
            throw new IllegalStateException("No other members to succeed leadership");
        }
        UUID heir = successor.get().playerId();
        coLeaders.remove(heir);
        members.put(oldLeader, members.get(oldLeader).withRoleId(roles.lowestRank().id()));
        members.put(heir, members.get(heir).withRoleId(leaderRole.id()));
        leader = heir;
        directory.onLeaderChanged(id, oldLeader, heir);
        return List.of(new NationEvents.LeaderChanged(id, oldLeader, heir));
    }

    /** Creates a named role with the given permissions. */
    public List<DomainEvent> createRole(String roleName, java.util.Set<NationPermission> permissions) {
        this.roles = roles.withRoleAdded(roleName, permissions);
        return List.of(new NationEvents.RoleCreated(id, roleName.trim()));
    }

    /** Renames a role. No-op when the trimmed name matches the current one, ignoring case. */
    public List<DomainEvent> renameRole(NationRoleId roleId, String newName) {
        NationCustomRole current = roles.byId(roleId)
            .orElseThrow(() -> new IllegalArgumentException("No such role"));
        String normalized = newName == null ? "" : newName.trim();
        if (current.name().equalsIgnoreCase(normalized)) {
            return List.of();
        }
        this.roles = roles.withRoleRenamed(roleId, newName);
        return List.of(new NationEvents.RoleRenamed(id, current.name(), newName.trim()));
    }

    /** Grants or revokes a single permission on a role; no-op when already at the requested state. */
    public List<DomainEvent> setRolePermission(NationRoleId roleId,
                                               NationPermission permission, boolean granted) {
        NationCustomRole current = roles.byId(roleId)
            .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (current.has(permission) == granted) {
            return List.of();
        }
        this.roles = roles.withPermission(roleId, permission, granted);
        return List.of(new NationEvents.RolePermissionChanged(id, current.name(), permission, granted));
    }

    /**
     * Sets the role's display colour, no-op when already at the requested ARGB.
     */
    public List<DomainEvent> setRoleColor(NationRoleId roleId, int color) {
        NationCustomRole current = roles.byId(roleId)
            .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (current.color() == color) {
            return List.of();
        }
        this.roles = roles.withColor(roleId, color);
        return List.of(new NationEvents.RoleColorChanged(id, current.name(), color));
    }

    /**
     * Links the role to a parent (or detaches it when {@code parentRoleId} is {@code null}); no-op
     * when unchanged. Link validation is left to {@link NationRoles#withParent}.
     */
    public List<DomainEvent> setRoleParent(NationRoleId childId, NationRoleId parentRoleId) {
        NationCustomRole child = roles.byId(childId)
            .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (java.util.Objects.equals(child.parentRoleId(), parentRoleId)) {
            return List.of();
        }
        this.roles = roles.withParent(childId, parentRoleId);
        String parentName = parentRoleId == null ? null
            : roles.byId(parentRoleId).map(NationCustomRole::name).orElse(null);
        return List.of(new NationEvents.RoleParentChanged(id, child.name(), parentName));
    }

    /**
     * Toggles whether the role implicitly grants every permission, no-op when already at the
     * requested state.
     */
    public List<DomainEvent> setRoleSupreme(NationRoleId roleId, boolean supreme) {
        NationCustomRole current = roles.byId(roleId)
            .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (current.supreme() == supreme) {
            return List.of();
        }
        this.roles = roles.withSupreme(roleId, supreme);
        return List.of(new NationEvents.RoleSupremeChanged(id, current.name(), supreme));
    }

    /**
     * Toggles one free-form custom permission key on the role. No-op when already at the
     * requested state.
     */
    public List<DomainEvent> setRoleCustomPermission(NationRoleId roleId, String key, boolean granted) {
        NationCustomRole current = roles.byId(roleId)
            .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (current.hasCustom(key) == granted) {
            return List.of();
        }
        this.roles = roles.withCustomPermission(roleId, key, granted);
        return List.of(new NationEvents.RoleCustomPermissionChanged(id, current.name(), key, granted));
    }

    /** Creates a named region. */
    public List<DomainEvent> createRegion(String regionName) {
        this.regions = regions.withRegionAdded(regionName);
        return List.of(new NationEvents.RegionCreated(id, regionName.trim()));
    }

    /** Renames a region. No-op when the trimmed name matches the current one, ignoring case. */
    public List<DomainEvent> renameRegion(NationRegionId regionId, String newName) {
        NationRegion current = regions.byId(regionId)
            .orElseThrow(() -> new IllegalArgumentException("No such region"));
        String normalized = newName == null ? "" : newName.trim();
        if (current.name().equalsIgnoreCase(normalized)) {
            return List.of();
        }
        this.regions = regions.withRegionRenamed(regionId, newName);
        return List.of(new NationEvents.RegionRenamed(id, current.name(), newName.trim()));
    }

    /** Deletes a region. */
    public List<DomainEvent> deleteRegion(NationRegionId regionId) {
        NationRegion current = regions.byId(regionId)
            .orElseThrow(() -> new IllegalArgumentException("No such region"));
        this.regions = regions.withRegionRemoved(regionId);
        return List.of(new NationEvents.RegionDeleted(id, current.name()));
    }

    /** Puts a claim into a region; no-op when it is already there. */
    public List<DomainEvent> addClaimToRegion(NationRegionId regionId, ClaimKey claim) {
        NationRegion current = regions.byId(regionId)
            .orElseThrow(() -> new IllegalArgumentException("No such region"));
        if (current.contains(claim)) {
            return List.of();
        }
        this.regions = regions.withClaimAdded(regionId, claim);
        return List.of(new NationEvents.RegionClaimChanged(id, current.name(), claim, true));
    }

    /** Pulls a claim back out of its region; no-op when it is not there. */
    public List<DomainEvent> removeClaimFromRegion(NationRegionId regionId, ClaimKey claim) {
        NationRegion current = regions.byId(regionId)
            .orElseThrow(() -> new IllegalArgumentException("No such region"));
        if (!current.contains(claim)) {
            return List.of();
        }
        this.regions = regions.withClaimRemoved(regionId, claim);
        return List.of(new NationEvents.RegionClaimChanged(id, current.name(), claim, false));
    }

    /** Makes a player a delegate of a region; no-op when already delegated. */
    public List<DomainEvent> delegateRegion(NationRegionId regionId, UUID player) {
        NationRegion current = regions.byId(regionId)
            .orElseThrow(() -> new IllegalArgumentException("No such region"));
        if (current.isDelegate(player)) {
            return List.of();
        }
        this.regions = regions.withDelegateAdded(regionId, player);
        return List.of(new NationEvents.RegionDelegateChanged(id, current.name(), player, true));
    }

    /** Revokes a region delegation; no-op when not delegated. */
    public List<DomainEvent> undelegateRegion(NationRegionId regionId, UUID player) {
        NationRegion current = regions.byId(regionId)
            .orElseThrow(() -> new IllegalArgumentException("No such region"));
        if (!current.isDelegate(player)) {
            return List.of();
        }
        this.regions = regions.withDelegateRemoved(regionId, player);
        return List.of(new NationEvents.RegionDelegateChanged(id, current.name(), player, false));
    }

    /**
     * Deletes a role. Members holding it move to {@code replacementRoleId}, which is required when
     * the role has holders; co-leaders' remembered roles are remapped to it as well.
     */
    public List<DomainEvent> deleteRole(NationDirectory directory, NationRoleId roleId,
                                        NationRoleId replacementRoleId) {
        NationCustomRole current = roles.byId(roleId)
            .orElseThrow(() -> new IllegalArgumentException("No such role"));
        List<UUID> holders = members.values().stream().filter(m -> roleId.equals(m.roleId()))
            .map(NationMember::playerId).toList();
        List<DomainEvent> events = new ArrayList<>();
        if (!holders.isEmpty()) {
            if (replacementRoleId == null) {
                throw new IllegalStateException(holders.size() + " member(s) hold '" + current.name()
                    + "': specify a role to reassign them to");
            }
            if (replacementRoleId.equals(roleId)) {
                throw new IllegalArgumentException("Cannot reassign to the role being deleted");
            }
            NationCustomRole replacement = roles.byId(replacementRoleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role to reassign to"));
            int replacementRank = roles.rankOf(replacementRoleId).orElseThrow();
            for (UUID holder : holders) {
                NationMember member = members.get(holder);
                members.put(holder, member.withRoleId(replacementRoleId));
                directory.onRoleChanged(id, holder, replacementRank);
                events.add(new NationEvents.MemberRoleChanged(id, holder, current.name(), replacement.name()));
            }
        }
        if (replacementRoleId != null) {
            for (Map.Entry<UUID, NationRoleId> entry : dormantRoleByPlayer.entrySet()) {
                if (roleId.equals(entry.getValue())) {
                    entry.setValue(replacementRoleId);
                }
            }
        }
        this.roles = roles.withRoleRemoved(roleId);
        events.add(new NationEvents.RoleDeleted(id, current.name()));
        return events;
    }

    /** Moves a role one step up the ranking. */
    public List<DomainEvent> moveRoleUp(NationRoleId roleId) {
        NationCustomRole current = roles.byId(roleId)
            .orElseThrow(() -> new IllegalArgumentException("No such role"));
        this.roles = roles.withRoleMovedUp(roleId);
        return List.of(new NationEvents.RoleReordered(id, current.name(), roles.rankOf(roleId).orElseThrow()));
    }

    /** Moves a role one step down the ranking. */
    public List<DomainEvent> moveRoleDown(NationRoleId roleId) {
        NationCustomRole current = roles.byId(roleId)
            .orElseThrow(() -> new IllegalArgumentException("No such role"));
        this.roles = roles.withRoleMovedDown(roleId);
        return List.of(new NationEvents.RoleReordered(id, current.name(), roles.rankOf(roleId).orElseThrow()));
    }

    // ===== Read models ==========================================================================

    public NationId id() {
        return id;
    }

    public String name() {
        return name;
    }

    public UUID leader() {
        return leader;
    }

    public NationColor color() {
        return color;
    }

    public String description() {
        return description;
    }

    public Optional<NationHome> home() {
        return Optional.ofNullable(home);
    }

    /**
     * Accumulated progression xp.
     */
    public int xp() {
        return xp;
    }

    /**
     * The nation's content tier.
     */
    public NationTier tier() {
        return tier;
    }

    /**
     * When the nation was founded, epoch-millis (restored from persistence).
     */
    public long createdAt() {
        return createdAt;
    }

    /**
     * Level derived from {@link #xp}: {@code 1 + floor(sqrt(xp / 100))} —
     * 1 at 0 xp, 2 at 100, 3 at 400, 4 at 900.
     */
    public int level() {
        return levelForXp(xp);
    }

    /**
     * The level formula: {@code 1 + floor(sqrt(xp / 100))}.
     */
    public static int levelForXp(int xp) {
        return 1 + (int) Math.floor(Math.sqrt(xp / 100.0));
    }

    /**
     * Members in insertion order; unmodifiable.
     */
    public Collection<NationMember> members() {
        return Collections.unmodifiableCollection(members.values());
    }

    public Optional<NationMember> member(UUID player) {
        return Optional.ofNullable(members.get(player));
    }

    public boolean hasMember(UUID player) {
        return members.containsKey(player);
    }

    public int memberCount() {
        return members.size();
    }

    /**
     * Maximum claims: {@code min(base * members + base * (level - 1), max) + bonusClaims}.
     * The operator bonus is added on top of {@code max}.
     */
    public int claimCap(WnGameplayConfig config) {
        int base = config.claimsPerMemberBase();
        int fromMembers = base * memberCount();
        int fromLevel = base * (level() - 1);
        return Math.min(fromMembers + fromLevel, config.claimsPerMemberMax()) + bonusClaims;
    }

    /**
     * Sets the operator-granted permanent bonus claims.
     *
     * @param bonus 0 or more; negative counts are treated as 0. No-op when unchanged.
     * @return events; empty when unchanged
     */
    public List<DomainEvent> setBonusClaims(int bonus) {
        int clamped = Math.max(0, bonus);
        if (clamped == this.bonusClaims) {
            return List.of();
        }
        this.bonusClaims = clamped;
        return List.of(new NationEvents.BonusClaimsSet(id, this.bonusClaims));
    }

    /**
     * The operator-granted bonus component of the {@link #claimCap}.
     */
    public int bonusClaims() {
        return bonusClaims;
    }

    /** Bulk-load seam for persistence (no event). Negative counts clamp to 0. */
    public void restoreBonusClaims(int bonus) {
        this.bonusClaims = Math.max(0, bonus);
    }

    public boolean isLeader(UUID player) {
        return player != null && player.equals(leader);
    }

    /**
     * The configured role defining {@code player}'s authority: empty for the leader, the remembered
     * configured role for a co-leader, or the stored role for a member; {@link Optional#empty()}
     * for a non-member or a member whose role is unknown.
     */
    public Optional<NationCustomRole> customRoleOf(UUID player) {
        if (isLeader(player)) {
            return Optional.empty();
        }
        if (isCoLeader(player)) {
            NationRoleId dormant = dormantRoleByPlayer.get(player);
            return dormant == null ? Optional.empty() : roles.byId(dormant);
        }
        NationMember m = members.get(player);
        return m == null || m.roleId() == null ? Optional.empty() : roles.byId(m.roleId());
    }

    /** Rank of the leader — above every configured rank (see {@link #rankOf}). */
    public static final int LEADER_RANK = -2;

    /** Rank of a co-leader — above every configured rank, just below the leader. */
    public static final int CO_LEADER_RANK = -1;

    /** How many co-leaders a nation may appoint by default. */
    public static final int MAX_CO_LEADERS = 4;

    /**
     * Zero-based rank of {@code player} — 0 = the most senior configured rank, higher = more junior;
     * {@link #LEADER_RANK} for the leader, {@link #CO_LEADER_RANK} for a co-leader, and
     * {@link Integer#MAX_VALUE} for a non-member or a member without a known role.
     */
    public int rankOf(UUID player) {
        if (player == null) {
            return Integer.MAX_VALUE;
        }
        if (player.equals(leader)) {
            return LEADER_RANK;
        }
        if (coLeaders.contains(player)) {
            return CO_LEADER_RANK;
        }
        NationMember m = members.get(player);
        if (m == null || m.roleId() == null) {
            return Integer.MAX_VALUE;
        }
        java.util.OptionalInt rank = roles.rankOf(m.roleId());
        return rank.isPresent() ? rank.getAsInt() : Integer.MAX_VALUE;
    }

    /**
     * Whether {@code actor} holds a strictly more senior rank than {@code target}; {@code false}
     * when either is null.
     */
    public boolean outranks(UUID actor, UUID target) {
        if (actor == null || target == null) {
            return false;
        }
        return rankOf(actor) < rankOf(target);
    }

    /**
     * Whether {@code actor} may grant a role at {@code targetRank}: their own rank must be equal or
     * more senior.
     */
    public boolean canGrantRank(UUID actor, int targetRank) {
        return rankOf(actor) <= targetRank;
    }

    /**
     * Whether {@code actor} may edit a role at {@code targetRank}: their own rank must be strictly
     * more senior.
     */
    public boolean canEditRank(UUID actor, int targetRank) {
        return rankOf(actor) < targetRank;
    }

    /** As {@link #canEditRank}, by role id; {@code false} for an unknown role. */
    public boolean canEditRole(UUID actor, NationRoleId targetRole) {
        java.util.OptionalInt rank = roles.rankOf(targetRole);
        return rank.isPresent() && canEditRank(actor, rank.getAsInt());
    }

    /**
     * The delegation appointment gate; identical to {@code can(actor, permission)}.
     */
    public boolean canDelegate(java.util.UUID actor, NationPermission permission) {
        return can(actor, permission);
    }

    /**
     * Whether {@code actor} may grant supremacy: only a member whose role is effectively supreme.
     */
    public boolean canGrantSupreme(java.util.UUID actor) {
        NationMember m = actor == null ? null : members.get(actor);
        return m != null && isRoleIdSupreme(m.roleId());
    }

    /**
     * Whether the role is effectively supreme: the leader and co-leader roles always are; a
     * configured role per {@link NationRoles#isEffectivelySupreme}.
     */
    private boolean isRoleIdSupreme(NationRoleId roleId) {
        if (roleId == null) {
            return false;
        }
        if (roleId.equals(leaderRole.id()) || roleId.equals(coLeaderRole.id())) {
            return true;
        }
        return roles.isEffectivelySupreme(roleId);
    }

    /**
     * Whether {@code player} holds the permission: a supreme role allows everything; otherwise the
     * role's {@link NationRoles#effectivePermissions effective permissions}, including inherited
     * ones, decide. Non-members are denied.
     */
    public boolean can(UUID player, NationPermission permission) {
        NationMember m = player == null ? null : members.get(player);
        if (m == null || m.roleId() == null) {
            return false;
        }
        if (isRoleIdSupreme(m.roleId())) {
            return true;
        }
        return roles.effectivePermissions(m.roleId()).contains(permission);
    }

    /**
     * Whether {@code player} holds a free-form custom permission key, resolved like {@link #can}.
     * Non-members are denied.
     */
    public boolean canCustom(UUID player, String key) {
        NationMember m = player == null ? null : members.get(player);
        if (m == null || m.roleId() == null) {
            return false;
        }
        if (isRoleIdSupreme(m.roleId())) {
            return true;
        }
        return roles.effectiveCustomPermissions(m.roleId()).contains(key);
    }

    /**
     * Whether {@code player} may act on {@code claim}: {@link #can} first; otherwise for
     * {@code UNCLAIM_LAND} a region delegation on the claim, and for {@code CLAIM_LAND} a region
     * delegation adjacent to the claim.
     */
    public boolean canModifyClaim(UUID player, NationPermission permission, ClaimKey claim) {
        if (can(player, permission)) {
            return true;
        }
        if (permission == NationPermission.UNCLAIM_LAND) {
            return regions.isDelegateOn(player, claim);
        }
        if (permission == NationPermission.CLAIM_LAND) {
            return regions.isDelegateAdjacentTo(player, claim);
        }
        return false;
    }
}
