package dev.zendenex.nationsandwars.nation;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.WnGameplayConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

/**
 * Aggregate root for a nation. All mutation goes through the methods below, each of
 * which performs the state change and returns the {@link DomainEvent}s that occurred. Cross
 * nation concerns (like the player to nation index) are pushed into the {@link
 * NationDirectory} passed in.
 *
 * <p>Has no knowledge of the event bus, the database, or the Minecraft API. Persistence and
 * event publishing are left to the caller.
 */
public final class Nation {

    /**
     * Sentinel rank assigned to the leader, the most senior of all (lower ranks are more
     * senior), so the leader outranks every custom role.
     */
    public static final int LEADER_RANK = -1;

    // Structural size of the banner dye grid: 16x32 pixels.
    public static final int BANNER_WIDTH = 16;
    public static final int BANNER_HEIGHT = 32;
    public static final int BANNER_PIXEL_COUNT = BANNER_WIDTH * BANNER_HEIGHT;

    private final NationId id;
    private String name;
    private UUID leader;
    private final Map<UUID, NationMember> members;
    private NationColor color;
    private String description;
    private NationHome home;
    // Progress / standing. The level is derived from the XP.
    private int xp = 0;
    private NationTier tier = NationTier.PROVINCE;
    // When the nation was founded, in epoch millis. Restored from storage when known.
    private long createdAt = System.currentTimeMillis();
    // Highest claim count this season; each new peak chunk is what pays claim XP, so
    // re-reaching an earlier count earns nothing.
    private int peakClaimCount = 0;
    // War results record.
    private int warsWon = 0;
    private int warsLost = 0;
    // Short clan tag shown before the nation name. Empty = none.
    private String tag = "";
    // Custom banner pixel grid (length BANNER_PIXEL_COUNT). Null = none. Cloned on set/get
    // so it's never aliased.
    private int[] customBanner = null;
    // Message of the day shown to members. Empty = none.
    private String motd = "";
    // The custom rank set, most senior first. Seeded defaults until restored or edited.
    private NationRoles roles = NationRoles.seedDefaults();
    // How a player with no invite can join. Defaults to APPLICATION.
    private NationJoinPolicy joinPolicy = NationJoinPolicy.APPLICATION;
    // Whether this nation's allies may build in its chunks. Defaults to true.
    private boolean allowAllyBuild = true;
    // Whether attacking this nation's land requires its members to vote first. Defaults to false.
    private boolean warVoteRequired = false;
    // Chunks granted by an admin on top of the derived cap.
    private int bonusClaims = 0;
    // Nation balance (coins); never negative.
    private long balance = 0L;

    private Nation(NationId id, String name, UUID leader, Map<UUID, NationMember> members,
                   NationColor color, String description, NationHome home) {
        this.id = id;
        this.name = name;
        this.leader = leader;
        this.members = new LinkedHashMap<>(members);
        this.color = color;
        this.description = description;
        this.home = home;
    }

    /** Reconstitutes a Nation from persistence with the default color, an empty description
     * and no home. */
    public static Nation restore(NationId id, String name, UUID leader, List<NationMember> members) {
        Map<UUID, NationMember> map = new LinkedHashMap<>();
        for (NationMember m : members) map.put(m.playerId(), m);
        return new Nation(id, name, leader, map, NationColor.defaultColor(), "", null);
    }

    /** Reconstitutes a Nation from persistence including color, description, and home. */
    public static Nation restore(NationId id, String name, UUID leader, List<NationMember> members,
                                 NationColor color, String description, NationHome home) {
        Map<UUID, NationMember> map = new LinkedHashMap<>();
        for (NationMember m : members) map.put(m.playerId(), m);
        return new Nation(id, name, leader, map, color, description, home);
    }

    /** Reconstitutes a Nation from persistence with its persisted roles (null keeps the defaults). */
    public static Nation restore(NationId id, String name, UUID leader, List<NationMember> members,
                                 NationRoles roles) {
        Nation nation = restore(id, name, leader, members);
        nation.restoreRoles(roles);
        return nation;
    }

    /** Form a new nation with {@code leader} as its first member and leader. Fails if the
     * leader already belongs to a nation, or if any existing nation in {@code directory}
     * already has {@code name} (compared case-insensitively after trimming). */
    public static List<DomainEvent> create(NationDirectory directory, NationId id, String name, UUID leader) {
        if (directory.findByPlayer(leader).isPresent()) {
            throw new IllegalStateException("Player already belongs to a nation");
        }
        String trimmed = name.trim();
        if (directory.all().stream().anyMatch(n -> n.name().equalsIgnoreCase(trimmed))) {
            throw new IllegalStateException("A nation named '" + trimmed + "' already exists");
        }
        return createTrusted(directory, id, name, leader);
    }

    /** Create a Nation when the caller has already performed the eligibility checks.
     * Skips the membership and name guards of {@link #create}. */
    public static List<DomainEvent> createTrusted(NationDirectory directory, NationId id, String name, UUID leader) {
        Nation nation = new Nation(id, name, leader, Map.of(), NationColor.defaultColor(), "", null);
        // The founder is the leader, so holds no custom role (null).
        NationMember founder = new NationMember(leader, null);
        nation.members.put(leader, founder);
        directory.add(nation);
        return List.of(new NationEvents.Created(id, name, leader));
    }

    /** Disband this nation, removing it from the directory. */
    public List<DomainEvent> disband(NationDirectory directory) {
        directory.remove(id);
        return List.of(new NationEvents.Disbanded(id));
    }

    public List<DomainEvent> rename(NationDirectory directory, String newName) {
        if (newName.equals(this.name)) return List.of();
        String old = this.name;
        this.name = newName;
        directory.onRenamed(id, newName);
        return List.of(new NationEvents.Renamed(id, old, newName));
    }

    public List<DomainEvent> setColor(NationColor color) {
        if (color.equals(this.color)) return List.of();
        NationColor old = this.color;
        this.color = color;
        return List.of(new NationEvents.ColorSet(id, old, color));
    }

    /** Sets the free-form description, cut to 200 chars after stripping control chars
     * and §-codes. */
    public List<DomainEvent> setDescription(String description) {
        String clean = description.replaceAll("[\\u0000-\\u001F\\u007F\\u00A7]", "");
        if (clean.length() > 200) clean = clean.substring(0, 200);
        if (clean.equals(this.description)) return List.of();
        String old = this.description;
        this.description = clean;
        return List.of(new NationEvents.DescriptionSet(id, old, clean));
    }

    /** Sets the member message-of-the-day, same sanitization as the description (control
     * chars and §-codes stripped, cut to 200 chars; empty clears it). */
    public List<DomainEvent> setMotd(String motd) {
        String clean = motd.replaceAll("[\\u0000-\\u001F\\u007F\\u00A7]", "");
        if (clean.length() > 200) clean = clean.substring(0, 200);
        if (clean.equals(this.motd)) return List.of();
        String old = this.motd;
        this.motd = clean;
        return List.of(new NationEvents.MotdSet(id, old, clean));
    }

    /** Short clan tag shown before the nation name; "" = none. */
    public String tag() { return tag; }

    /** Sets the clan tag as given; null clears it. */
    public List<DomainEvent> setTag(String tag) {
        String clean = tag == null ? "" : tag;
        if (clean.equals(this.tag)) return List.of();
        String old = this.tag;
        this.tag = clean;
        return List.of(new NationEvents.TagSet(id, old, clean));
    }

    /** Restores a persisted tag (no event). */
    public void restoreTag(String tag) {
        if (tag != null) this.tag = tag;
    }

    /** The custom banner pixel grid (see {@link #BANNER_PIXEL_COUNT}), or null if none. */
    public int[] customBanner() { return customBanner == null ? null : customBanner.clone(); }

    /** Sets the custom banner pixel grid (length {@link #BANNER_PIXEL_COUNT}), or null to clear. */
    public List<DomainEvent> setCustomBanner(int[] pixels) {
        if (pixels != null && pixels.length != BANNER_PIXEL_COUNT)
            throw new IllegalArgumentException("customBanner must be " + BANNER_PIXEL_COUNT + " pixels (" + BANNER_WIDTH + "x" + BANNER_HEIGHT + "), got " + pixels.length);
        if (Arrays.equals(pixels, customBanner)) return List.of();
        customBanner = pixels == null ? null : pixels.clone();
        return List.of(new NationEvents.BannerChanged(id, pixels != null));
    }

    /** Restores a persisted custom banner (no event). A grid of the wrong size is ignored. */
    public void restoreCustomBanner(int[] pixels) {
        if (pixels != null && pixels.length != BANNER_PIXEL_COUNT) return;
        customBanner = pixels == null ? null : pixels.clone();
    }

    /** Member message of the day; empty if unset. */
    public String motd() { return motd; }

    /** Restores a persisted MOTD (no event). */
    public void restoreMotd(String motd) {
        if (motd != null) this.motd = motd;
    }

    /** Sets (or clears, with {@code null}) the single nation home. */
    public List<DomainEvent> setHome(NationHome home) {
        if (Objects.equals(home, this.home)) return List.of();
        this.home = home;
        return List.of(new NationEvents.HomeSet(id, home));
    }

    /** Adds XP. Returns {@link NationEvents.XpGained}, plus {@link NationEvents.LevelUp}
     * when this crosses a level threshold. */
    public List<DomainEvent> addXp(int amount) {
        if (amount <= 0) return List.of();
        int beforeLevel = level();
        xp += amount;
        int afterLevel = level();
        List<DomainEvent> out = new ArrayList<>();
        out.add(new NationEvents.XpGained(id, amount, xp));
        if (afterLevel > beforeLevel) out.add(new NationEvents.LevelUp(id, afterLevel));
        return out;
    }

    /** Restores persisted XP from storage without emitting events (no level-up spam on load). */
    public void restoreXp(int xp) { this.xp = xp; }

    /**
     * Claim XP. Only a new per-season peak claim count earns: each chunk above the previous
     * peak pays {@code wnGameplayConfig.claimXpPerChunk()} XP, and regaining holdings below
     * the peak earns nothing. Returns the events.
     */
    public List<DomainEvent> recordClaimPeak(int peakChunks, WnGameplayConfig wnGameplayConfig) {
        if (peakChunks <= peakClaimCount) return List.of();
        int newChunks = peakChunks - peakClaimCount;
        peakClaimCount = peakChunks;
        return addXp(newChunks * wnGameplayConfig.claimXpPerChunk());
    }

    /** Peak claimed-chunk count this season. */
    public int peakClaimCount() { return peakClaimCount; }

    /**
     * Season reset.
     *
     * <p>Resets {@link #xp} to 0, the per-season {@link #peakClaimCount} to 0, and the
     * standing {@link #tier} back to {@link NationTier#PROVINCE}. The balance, members and
     * {@link #createdAt} are left untouched.
     *
     * @return a {@link NationEvents.SeasonReset}, or nothing if already in the starting state
     */
    public List<DomainEvent> resetForNewSeason() {
        if (xp == 0 && peakClaimCount == 0 && tier == NationTier.PROVINCE) return List.of();
        xp = 0; peakClaimCount = 0; tier = NationTier.PROVINCE;
        return List.of(new NationEvents.SeasonReset(id));
    }

    /** Restores the persisted per-season peak claim count without emitting events. */
    public void restorePeakClaims(int peakClaims) {
        if (peakClaims > 0) peakClaimCount = peakClaims;
    }

    /** Wars this nation has won. */
    public int warsWon() { return warsWon; }
    /** Wars this nation has lost. */
    public int warsLost() { return warsLost; }

    /** Record one settled war: a win or a loss. */
    public void recordWarResult(boolean won) { if (won) warsWon++; else warsLost++; }

    /** Restores the persisted war record without emitting events. */
    public void restoreWarRecord(int won, int lost) {
        if (won > 0) warsWon = won;
        if (lost > 0) warsLost = lost;
    }

    /** Sets the standing tier. Emits {@link NationEvents.TierChanged} on an actual change. */
    public List<DomainEvent> setTier(NationTier newTier) {
        if (newTier == null || newTier == tier) return List.of();
        tier = newTier;
        return List.of(new NationEvents.TierChanged(id, newTier));
    }

    /** Restores a persisted standing tier from storage without emitting events. */
    public void restoreTier(NationTier t) { if (t != null) tier = t; }

    public NationRoles roles() { return roles; }

    /** Restores a persisted rank set without emitting events. */
    public void restoreRoles(NationRoles r) {
        if (r != null) roles = r;
    }

    /** This nation's join policy. */
    public NationJoinPolicy joinPolicy() { return joinPolicy; }

    /** Sets the join policy. Returns {@link NationEvents.JoinPolicyChanged} on an actual change. */
    public List<DomainEvent> setJoinPolicy(NationJoinPolicy policy) {
        if (policy == null || policy == joinPolicy) return List.of();
        NationJoinPolicy old = joinPolicy;
        joinPolicy = policy;
        return List.of(new NationEvents.JoinPolicyChanged(id, old, policy));
    }

    /** Restores the persisted join policy without emitting events. */
    public void restoreJoinPolicy(NationJoinPolicy policy) {
        if (policy != null) joinPolicy = policy;
    }

    /** Whether this nation's allies are trusted to build in its chunks. */
    public boolean allowAllyBuild() { return allowAllyBuild; }

    /** Sets ally build access. Returns {@link NationEvents.AllyBuildAccessChanged} on an actual change. */
    public List<DomainEvent> setAllowAllyBuild(boolean allow) {
        if (allow == allowAllyBuild) return List.of();
        allowAllyBuild = allow;
        return List.of(new NationEvents.AllyBuildAccessChanged(id, allow));
    }

    /** Restores the persisted flag without emitting events. */
    public void restoreAllowAllyBuild(boolean allow) { allowAllyBuild = allow; }

    /** Whether attacking this nation's land requires its members to vote first. */
    public boolean warVoteRequired() { return warVoteRequired; }

    /** Sets the vote-before-war toggle. Returns {@link NationEvents.WarVoteRequiredChanged} on an actual change. */
    public List<DomainEvent> setWarVoteRequired(boolean require) {
        if (require == warVoteRequired) return List.of();
        warVoteRequired = require;
        return List.of(new NationEvents.WarVoteRequiredChanged(id, require));
    }

    /** Restores the persisted flag without emitting events. */
    public void restoreWarVoteRequired(boolean require) { warVoteRequired = require; }

    /** Restores this nation's founding time. Ignores non-positive values (keeps the default). */
    public void restoreCreatedAt(long epochMillis) {
        if (epochMillis > 0) createdAt = epochMillis;
    }

    /** Adds a member at the lowest rank. Updates the {@link NationDirectory} index. Returns a {@link NationEvents.MemberAdded} if not already a member. */
    public List<DomainEvent> addMember(NationDirectory directory, UUID playerId) {
        if (directory.findByPlayer(playerId).isPresent())
            throw new IllegalStateException("Player already belongs to a nation");
        if (members.containsKey(playerId)) return List.of();
        // New members land on the lowest (least senior) rank.
        NationCustomRole baseRole = roles.lowestRank();
        members.put(playerId, new NationMember(playerId, baseRole.id()));
        directory.indexPlayer(playerId, id);
        return List.of(new NationEvents.MemberAdded(id, playerId, baseRole.name()));
    }

    /** Removes a member (kicks or leaves). The leader cannot be removed: transfer leadership first. Returns a {@link NationEvents.MemberRemoved} if the player was a member. */
    public List<DomainEvent> removeMember(NationDirectory directory, UUID playerId) {
        if (playerId.equals(leader))
            throw new IllegalStateException("Cannot remove the leader; transfer leadership or disband first");
        NationMember removed = members.remove(playerId);
        if (removed == null) return List.of();
        directory.unindexPlayer(playerId);
        return List.of(new NationEvents.MemberRemoved(id, playerId));
    }

    /**
     * Sets a member to a specific custom role. Permission and hierarchy checks are left to
     * the caller; this method just applies the mutation.
     */
    public List<DomainEvent> setRole(NationDirectory directory, UUID playerId, NationRoleId roleId) {
        NationMember member = members.get(playerId);
        if (member == null) throw new IllegalStateException("Player is not a member");
        if (playerId.equals(leader))
            throw new IllegalStateException("Cannot change the leader's role; transfer leadership first");
        NationCustomRole target = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (roleId.equals(member.roleId())) return List.of();
        String oldName = roles.byId(member.roleId()).map(NationCustomRole::name).orElse("Unknown");
        members.put(playerId, member.withRoleId(roleId));
        int newRank = roles.rankOf(roleId).orElseThrow();
        directory.onRoleChanged(id, playerId, newRank);
        return List.of(new NationEvents.MemberRoleChanged(id, playerId, oldName, target.name()));
    }

    /** Promotes one rank. Thin wrapper over {@link #setRole} that validates the target is a
     * non-leader member not already at the top custom rank. */
    public List<DomainEvent> promote(NationDirectory directory, UUID playerId) {
        int currentRank = rankOf(playerId);
        if (currentRank == Integer.MAX_VALUE) throw new IllegalStateException("Player is not a member");
        if (currentRank == LEADER_RANK) throw new IllegalStateException("Cannot change the leader's role; transfer leadership first");
        if (currentRank == 0) throw new IllegalStateException("Already holds the most senior role");
        NationCustomRole nextUp = roles.atRank(currentRank - 1);
        return setRole(directory, playerId, nextUp.id());
    }

    /** Demotes one rank. Thin wrapper over {@link #setRole} that validates the target is not
     * already at the bottom rank. */
    public List<DomainEvent> demote(NationDirectory directory, UUID playerId) {
        int currentRank = rankOf(playerId);
        if (currentRank == Integer.MAX_VALUE) throw new IllegalStateException("Player is not a member");
        if (currentRank == LEADER_RANK) throw new IllegalStateException("Cannot change the leader's role; transfer leadership first");
        if (currentRank >= roles.size() - 1) throw new IllegalStateException("Already holds the least senior role");
        NationCustomRole nextDown = roles.atRank(currentRank + 1);
        return setRole(directory, playerId, nextDown.id());
    }

    /** Hands leadership to {@code newLeader}: the old leader drops to the lowest rank, the new
     * leader to the leader tier (role null). No-op if already leader. */
    public List<DomainEvent> transferLeadership(NationDirectory directory, UUID newLeader) {
        if (!members.containsKey(newLeader)) throw new IllegalStateException("Target is not a member");
        if (newLeader.equals(leader)) return List.of();
        UUID old = leader;
        members.put(old, members.get(old).withRoleId(roles.lowestRank().id()));
        members.put(newLeader, members.get(newLeader).withRoleId(null));
        leader = newLeader;
        directory.onLeaderChanged(id, old, newLeader);
        return List.of(new NationEvents.LeaderChanged(id, old, newLeader));
    }

    /**
     * Voluntary leadership handoff. Picks the most-senior other member (by rank
     * order, oldest join on ties, then player id) as the successor and transfers leadership
     * to them. Throws if there is no other member to succeed.
     */
    public List<DomainEvent> abdicate(NationDirectory directory) {
        UUID currentLeader = leader;
        Optional<NationMember> successor = members.values().stream()
                .filter(m -> !m.playerId().equals(currentLeader))
                .min(Comparator.comparingInt((NationMember m) -> rankOf(m.playerId()))
                        .thenComparingLong(NationMember::joinedAt)
                        .thenComparing(m -> m.playerId().toString()));
        if (successor.isEmpty()) throw new IllegalStateException("No other members to succeed leadership");
        UUID newLeader = successor.get().playerId();
        members.put(currentLeader, members.get(currentLeader).withRoleId(roles.lowestRank().id()));
        members.put(newLeader, members.get(newLeader).withRoleId(null));
        leader = newLeader;
        directory.onLeaderChanged(id, currentLeader, newLeader);
        return List.of(new NationEvents.LeaderChanged(id, currentLeader, newLeader));
    }

    // ---- Custom role CRUD. Each method mutates the roles and returns the corresponding event.

    /** Creates a new custom role. */
    public List<DomainEvent> createRole(String name, Set<NationPermission> perms) {
        roles = roles.withRoleAdded(name, perms);
        return List.of(new NationEvents.RoleCreated(id, name.trim()));
    }

    public List<DomainEvent> renameRole(NationRoleId roleId, String newName) {
        NationCustomRole role = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        String oldName = role.name();
        if (oldName.equalsIgnoreCase(newName == null ? "" : newName.trim())) return List.of();
        roles = roles.withRoleRenamed(roleId, newName);
        return List.of(new NationEvents.RoleRenamed(id, oldName, newName.trim()));
    }

    /** Toggles a single permission. No-op (and no event) if the role already holds/lacks it. */
    public List<DomainEvent> setRolePermission(NationRoleId roleId, NationPermission perm, boolean granted) {
        NationCustomRole role = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (role.has(perm) == granted) return List.of();
        roles = roles.withPermission(roleId, perm, granted);
        return List.of(new NationEvents.RolePermissionChanged(id, role.name(), perm, granted));
    }

    /** Sets a role's color. No-op if unchanged. */
    public List<DomainEvent> setRoleColor(NationRoleId roleId, int hex) {
        NationCustomRole role = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (role.color() == hex) return List.of();
        roles = roles.withColor(roleId, hex);
        return List.of(new NationEvents.RoleColorChanged(id, role.name(), hex));
    }

    /** Pass {@code null} for {@code replacement} when no members currently hold the role. */
    public List<DomainEvent> deleteRole(NationDirectory directory, NationRoleId roleId, NationRoleId replacement) {
        NationCustomRole role = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        List<UUID> affected = members.values().stream()
                .filter(m -> roleId.equals(m.roleId()))
                .map(NationMember::playerId).toList();

        List<DomainEvent> out = new ArrayList<>();
        if (!affected.isEmpty()) {
            if (replacement == null) {
                throw new IllegalStateException(affected.size() + " member(s) hold '" + role.name()
                        + "': specify a role to reassign them to");
            }
            if (replacement.equals(roleId)) {
                throw new IllegalArgumentException("Cannot reassign to the role being deleted");
            }
            NationCustomRole replacementRole = roles.byId(replacement)
                    .orElseThrow(() -> new IllegalArgumentException("No such role to reassign to"));
            int newRank = roles.rankOf(replacement).orElseThrow();
            for (UUID m : affected) {
                NationMember old = members.get(m);
                members.put(m, old.withRoleId(replacement));
                directory.onRoleChanged(id, m, newRank);
                out.add(new NationEvents.MemberRoleChanged(id, m, role.name(), replacementRole.name()));
            }
        }
        roles = roles.withRoleRemoved(roleId);
        // RoleDeleted comes after any MemberRoleChanged events.
        out.add(new NationEvents.RoleDeleted(id, role.name()));
        return out;
    }

    public List<DomainEvent> moveRoleUp(NationRoleId roleId) {
        NationCustomRole role = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        roles = roles.withRoleMovedUp(roleId);
        return List.of(new NationEvents.RoleReordered(id, role.name(), roles.rankOf(roleId).orElseThrow()));
    }

    public List<DomainEvent> moveRoleDown(NationRoleId roleId) {
        NationCustomRole role = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        roles = roles.withRoleMovedDown(roleId);
        return List.of(new NationEvents.RoleReordered(id, role.name(), roles.rankOf(roleId).orElseThrow()));
    }

    public NationId id() { return id; }

    public String name() { return name; }

    public UUID leader() { return leader; }

    public NationColor color() { return color; }

    public String description() { return description; }

    public Optional<NationHome> home() { return Optional.ofNullable(home); }

    public int xp() { return xp; }

    public NationTier tier() { return tier; }

    /** Epoch millis the nation was founded. */
    public long createdAt() { return createdAt; }

    /** Derived level (1+). Read-only view over {@link #xp}. */
    public int level() { return levelForXp(xp); }

    /** Level for a given XP total. Level 1 at 0 XP, 2 at 100, 3 at 400, 4 at 900. */
    public static int levelForXp(int xp) {
        return 1 + (int) Math.floor(Math.sqrt(xp / 100.0));
    }

    public Collection<NationMember> members() { return Collections.unmodifiableCollection(members.values()); }

    public Optional<NationMember> member(UUID playerId) {
        return Optional.ofNullable(members.get(playerId));
    }

    public boolean hasMember(UUID playerId) { return members.containsKey(playerId); }

    public int memberCount() { return members.size(); }

    /**
     * The configured chunk cap for this nation at its current size and level under {@code cfg},
     * capped at the configured maximum, plus any admin {@link #bonusClaims()}.
     */
    public int claimCap(WnGameplayConfig cfg) {
        int base = cfg.claimsPerMemberBase();
        int cap = Math.min(base * memberCount() + (level() - 1) * base, cfg.claimsPerMemberMax());
        return cap + bonusClaims;
    }

    /** Admin sets the bonus-chunk grant (clamped to >= 0). Emits a {@link NationEvents.BonusClaimsSet} on change. */
    public List<DomainEvent> setBonusClaims(int bonus) {
        int clamped = Math.max(0, bonus);
        if (clamped == bonusClaims) return List.of();
        bonusClaims = clamped;
        return List.of(new NationEvents.BonusClaimsSet(id, bonusClaims));
    }

    public int bonusClaims() { return bonusClaims; }

    /** Restores a persisted bonus-claim grant from storage without emitting events. */
    public void restoreBonusClaims(int bonus) { bonusClaims = Math.max(0, bonus); }

    /**
     * Adds (or, with a negative {@code delta}, withdraws) from the balance. Balance
     * clamps at 0, so an oversized withdrawal can't drive it below zero.
     */
    public List<DomainEvent> addBalance(long delta) {
        if (delta == 0) return List.of();
        long applied = Math.max(0L, balance + delta) - balance;
        if (applied == 0) return List.of();
        balance += applied;
        return List.of(new NationEvents.BalanceChanged(id, applied, balance));
    }

    /** True if the nation has at least {@code amount} to spend. */
    public boolean canAfford(long amount) { return balance >= amount; }

    /** Current balance. */
    public long balance() { return balance; }

    /** Restores a persisted balance from storage without emitting events. */
    public void restoreBalance(long amt) { balance = Math.max(0L, amt); }

    public boolean isLeader(UUID playerId) {
        return playerId != null && playerId.equals(leader);
    }

    public Optional<NationCustomRole> customRoleOf(UUID playerId) {
        if (isLeader(playerId)) return Optional.empty();
        NationMember m = members.get(playerId);
        if (m == null || m.roleId() == null) return Optional.empty();
        return roles.byId(m.roleId());
    }

    /**
     * Rank for hierarchy comparisons. The leader is {@link #LEADER_RANK} (-1, most senior), then
     * custom ranks in display order (0 = top .. size-1 = base). Returns {@link Integer#MAX_VALUE} when
     * the player is not in this nation or has no known role (least senior).
     */
    public int rankOf(UUID playerId) {
        if (playerId == null) return Integer.MAX_VALUE;
        if (playerId.equals(leader)) return LEADER_RANK;
        NationMember m = members.get(playerId);
        if (m == null || m.roleId() == null) return Integer.MAX_VALUE;
        OptionalInt r = roles.rankOf(m.roleId());
        return r.isPresent() ? r.getAsInt() : Integer.MAX_VALUE;
    }

    /**
     * True iff {@code a} is at a strictly more-senior rank than {@code b}. False if either is null.
     */
    public boolean outranks(UUID a, UUID b) {
        if (a == null || b == null) return false;
        return rankOf(a) < rankOf(b);
    }

    /** True iff {@code actor} can grant {@code targetRank} (equal-or-more-senior rank). */
    public boolean canGrantRank(UUID actor, int targetRank) {
        return rankOf(actor) <= targetRank;
    }

    /**
     * True iff {@code playerId} holds {@code perm} on this nation. Leader has every custom
     * permission. Members are checked against their assigned role's permission set.
     */
    public boolean can(UUID playerId, NationPermission perm) {
        if (isLeader(playerId)) return true;
        NationMember m = playerId == null ? null : members.get(playerId);
        if (m == null || m.roleId() == null) return false;
        return roles.byId(m.roleId()).map(r -> r.has(perm)).orElse(false);
    }

}
