package dev.zendenex.warringnations.network;

import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationLogEntry;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.nation.NationTier;
import dev.zendenex.warringnations.war.WarRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Client-side mirror of the server's player-visible WN state.
 *
 * Replaced atomically whenever a new snapshot arrives.
 */
public final class WnClientState {

    /**
     * The whole snapshot is swapped in one volatile write. Callers should call get() once and read
     * from that instance so all values come from the same snapshot.
     */
    private static volatile WnClientState instance = empty();

    /** One entry per nation member. */
    public record MemberEntry(UUID playerId, String playerName, boolean leader, UUID roleId, String roleName, int rank, long joinedAt) {}

    /**
     * Snapshot of one role. Carries the permission set so the GUI can render
     * badges/checkboxes locally without a round trip.
     *
     * <p>{@code parentRoleId} identifies the parent role (or {@code null}); the
     * {@code supreme} flag marks a supreme role.
     */
    public record RoleEntry(
            UUID roleId,
            String name,
            Set<NationPermission> permissions,
            int color,
            UUID parentRoleId,
            boolean supreme) {

        /** Constructor without parent role, non-supreme. */
        public RoleEntry(UUID roleId, String name, Set<NationPermission> permissions, int color) {
            // A parent id of null and a false supreme flag.
            this(roleId, name, permissions, color, null, false);
        }

        /** Convenience: does this role grant the given permission? */
        public boolean has(NationPermission permission) {
            // A null permissions set makes this throw; the record does not copy or normalise it.
            return permissions.contains(permission);
        }
    }

    /** Public entry for a known nation. */
    public record NationEntry(
            UUID nationId,
            String name,
            int memberCount,
            int claimCount,
            int color,
            String description,
            int homeChunkX,
            int homeChunkZ,
            String homeDimension,
            boolean hasHome,
            NationTier tier,
            int claimCap,
            int warsWon,
            int warsLost,
            String joinPolicy,
            int xp,
            long foundedAt,
            List<RoleEntry> roles,
            boolean allowAllyBuild,
            boolean warVoteRequired,
            boolean pvpOptedOut,
            int[] customBanner,
            String tag,
            String leaderRoleName) {

        /**
         * Normalises nulls so accessors never return null lists or strings. The banner array is
         * cloned so later changes to the caller's array cannot reach this entry.
         */
        public NationEntry {
            roles = roles == null ? List.of() : List.copyOf(roles);
            // A null banner stays null and means the nation has none.
            customBanner = customBanner == null ? null : customBanner.clone();
            tag = tag == null ? "" : tag;
            leaderRoleName = leaderRoleName == null ? "" : leaderRoleName;
        }

        /** Cosmetic role name for the nation leader, defaulting to "Leader" when blank. */
        public String leaderRoleNameDisplay() {
            // Only an empty string falls back; a whitespace-only leader name is returned as is.
            return leaderRoleName.isEmpty() ? "Leader" : leaderRoleName;
        }

        /** Returns a defensive copy of the custom banner, or null if none. */
        public int[] customBanner() {
            // Arrays are mutable, so every call returns a new clone.
            return customBanner == null ? null : customBanner.clone();
        }

        /** Formatted tag for display, e.g. "[Vaur]". Empty string if no tag. */
        public String tagDisplay() {
            // A whitespace-only tag counts as no tag, so "  " never renders as "[  ]".
            return tag.isBlank() ? "" : "[" + tag + "]";
        }

        /** Display name with tag prefix when a tag exists, e.g. "[Vaur] Vaurien Empire". */
        public String displayName() {
            return tag.isBlank() ? name : tagDisplay() + " " + name;
        }

        /**
         * Derived from xp on every call rather than stored.
         */
        public int level() { return Nation.levelForXp(xp); }

        /** Role record for a given id, or {@link Optional#empty()} if unknown. */
        public Optional<RoleEntry> roleById(UUID roleId) {
            return roles.stream().filter(r -> r.roleId().equals(roleId)).findFirst();
        }

        /** Role record by case-insensitive name, or {@link Optional#empty()} if no match. */
        public Optional<RoleEntry> roleByName(String name) {
            // If two roles differ only in case, the first in list order wins.
            return roles.stream().filter(r -> r.name().equalsIgnoreCase(name)).findFirst();
        }
    }

    /** Relation state toward another nation. */
    public record RelationEntry(UUID nationId, RelationState state) {}

    /** War entry for the Wars tab. */
    public record WarEntry(
            UUID warId,
            UUID attacker,
            UUID defender,
            String attackerName,
            String defenderName,
            String phase,
            int ticks,
            int attackerScore,
            int defenderScore,
            String warModel,
            boolean hasPendingPeace,
            List<ObjectiveEntry> objectives) {}

    /** Per-war capturable chunk entry. */
    public record ObjectiveEntry(String dimension, int chunkX, int chunkZ, UUID owner) {}

    /** Active capture progress entry for GUI rendering. */
    public record CaptureEntry(String dimension, int chunkX, int chunkZ, UUID capturerNationId, float fraction) {}

    /** Pending nation-invitation entry. */
    public record InviteEntry(UUID nationId, String nationName) {}

    public record ApplicantEntry(UUID playerId, String playerName) {}

    private final boolean                                      inNation;
    private final UUID                                         ownNationId;
    private final String                                       ownNationName;
    private final boolean                                      ownLeader;
    private final UUID                                         ownRoleId;
    private final String                                       ownRoleName;
    private final int                                          ownRank;
    private final int                                          ownColor;
    private final List<MemberEntry>                            members;
    private final List<NationEntry>                            knownNations;
    private final List<RelationEntry>                          relations;

    // Pending outbound / inbound alliance proposals as flat lists of nation ids.
    private final List<UUID>                                   pendingAllyOut;
    private final List<UUID>                                   pendingAllyIn;

    // NAP: confirmed peers + outbound / inbound proposals.
    private final List<UUID>                                   napActive;
    private final List<UUID>                                   napPendingOut;
    private final List<UUID>                                   napPendingIn;

    private final String                                       ownBlocName;
    private final int                                          ownBlocMemberCount;
    private final boolean                                      ownBlocIsFounder;
    private final int                                          ownBlocPendingInvites;
    private final List<WarEntry>                               activeWars;
    /**
     * Keys have the form "dim:cx:cz"; see ownerAt().
     */
    private final Map<String, UUID>                            claimOwners;
    private final List<CaptureEntry>                           activeCaptures;
    /** {@code playerId → nationId} snapshot. */
    private final Map<UUID, UUID>                              nationOfPlayer;
    private final List<InviteEntry>                            pendingInvites;
    /** Effective permission set the local player holds. */
    private final Set<NationPermission>                        ownPermissions;
    /** MOTD for the player's own nation, or empty string if none set. */
    private final String                                       ownMotd;
    /** War history records. */
    private final List<WarRecord>                              warHistory;
    /** Nation activity log for the player's own nation. */
    private final List<NationLogEntry>                         ownActivityLog;
    /** Players who have applied to the player's nation. */
    private final List<ApplicantEntry>                         ownApplicants;
    /** Nation IDs the local player has applied to. */
    private final List<UUID>                                   ownAppliedNations;

    /**
     * Every list argument and the permission set must be non-null. List.copyOf also rejects null
     * elements. Strings marked below become "" when null.
     */
    private WnClientState(
            boolean inNation,
            UUID ownNationId,
            String ownNationName,
            boolean ownLeader,
            UUID ownRoleId,
            String ownRoleName,
            int ownRank,
            int ownColor,
            List<MemberEntry> members,
            List<NationEntry> knownNations,
            List<RelationEntry> relations,
            List<UUID> pendingAllyOut,
            List<UUID> pendingAllyIn,
            List<UUID> napActive,
            List<UUID> napPendingOut,
            List<UUID> napPendingIn,
            String ownBlocName,
            int ownBlocMemberCount,
            boolean ownBlocIsFounder,
            int ownBlocPendingInvites,
            List<WarEntry> activeWars,
            Map<String, UUID> claimOwners,
            List<CaptureEntry> activeCaptures,
            Map<UUID, UUID> nationOfPlayer,
            List<InviteEntry> pendingInvites,
            Set<NationPermission> ownPermissions,
            String ownMotd,
            List<WarRecord> warHistory,
            List<NationLogEntry> ownActivityLog,
            List<ApplicantEntry> ownApplicants,
            List<UUID> ownAppliedNations) {
        this.inNation = inNation;
        this.ownNationId = ownNationId;
        this.ownNationName = ownNationName;
        this.ownLeader = ownLeader;
        this.ownRoleId = ownRoleId;
        this.ownRoleName = ownRoleName == null ? "" : ownRoleName;
        this.ownRank = ownRank;
        this.ownColor = ownColor;
        // List.copyOf yields immutable lists, so the snapshot cannot change through the caller's
        // lists.
        this.members = List.copyOf(members);
        this.knownNations = List.copyOf(knownNations);
        this.relations = List.copyOf(relations);
        this.pendingAllyOut = List.copyOf(pendingAllyOut);
        this.pendingAllyIn = List.copyOf(pendingAllyIn);
        this.napActive = List.copyOf(napActive);
        this.napPendingOut = List.copyOf(napPendingOut);
        this.napPendingIn = List.copyOf(napPendingIn);
        this.ownBlocName = ownBlocName == null ? "" : ownBlocName;
        this.ownBlocMemberCount = ownBlocMemberCount;
        this.ownBlocIsFounder = ownBlocIsFounder;
        this.ownBlocPendingInvites = ownBlocPendingInvites;
        this.activeWars = List.copyOf(activeWars);
        // unmodifiableMap wraps without copying, so later changes to the caller's map still show
        // through here.
        this.claimOwners = Collections.unmodifiableMap(claimOwners);
        this.activeCaptures = List.copyOf(activeCaptures);
        this.nationOfPlayer = Collections.unmodifiableMap(nationOfPlayer);
        this.pendingInvites = List.copyOf(pendingInvites);
        // EnumSet.copyOf throws on an empty collection that is not already an EnumSet, hence the
        // separate empty branch.
        this.ownPermissions = ownPermissions.isEmpty()
                ? Collections.emptySet()
                : Collections.unmodifiableSet(EnumSet.copyOf(ownPermissions));
        this.ownMotd = ownMotd == null ? "" : ownMotd;
        this.warHistory = List.copyOf(warHistory);
        this.ownActivityLog = List.copyOf(ownActivityLog);
        this.ownApplicants = List.copyOf(ownApplicants);
        this.ownAppliedNations = List.copyOf(ownAppliedNations);
    }

    public static WnClientState empty() {
        // The rank -2 is the same value ownRank() reports for leaders. 0xFF888888 is the fallback
        // own colour.
        return new WnClientState(false, null, null, false, null, "", -2, 0xFF888888,
                List.of(), List.of(), List.of(), List.of(), List.of(),
                List.of(), List.of(), List.of(),
                "", 0, false, 0, List.of(), Map.of(), List.of(), Map.of(),
                List.of(), Set.of(), "", List.of(), List.of(), List.of(), List.of());
    }

    // ── static singleton accessors ────────────────────────────────────────────

    private static final java.util.List<Runnable> updateListeners = new java.util.ArrayList<>();

    public static WnClientState get() { return instance; }

    /** Replace the singleton with a freshly-decoded snapshot. */
    public static void update(WnClientState next) {
        // Listeners run on the calling thread after the swap, so a listener calling get() already
        // sees next.
        instance = next;
        for (Runnable r : updateListeners) r.run();
    }

    /** Reset to {@link #empty()}. */
    public static void clear() { instance = empty(); }

    /** Register a callback that fires whenever the singleton is replaced via {@link #update}. */
    public static void addUpdateListener(Runnable listener) {
        // Listeners fire only from update(); clear() does not notify them.
        updateListeners.add(listener);
    }

    // ── query methods ──────────────────────────────────────────────────────────

    public boolean inNation()                    { return inNation; }
    public Optional<UUID> ownNationId()          { return Optional.ofNullable(ownNationId); }
    public Optional<String> ownNationName()      { return Optional.ofNullable(ownNationName); }
    public boolean ownIsLeader()                 { return ownLeader; }

    /**
     * For leaders this is empty even when a role id was supplied at build time.
     */
    public Optional<UUID> ownRoleId() {
        // Leaders never get a role id back; callers wanting "is leader" should use ownIsLeader().
        return ownLeader ? Optional.empty() : Optional.ofNullable(ownRoleId);
    }

    /**
     * Display role name. For leaders this resolves to the nation's cosmetic
     * leader role name (either a custom string like "Prime Minister"
     * or the default "Leader"); for ordinary members it is the role name
     * this snapshot was built with.
     */
    public String ownRoleName() {
        // A leader whose nation is missing from knownNations still gets "Leader".
        if (!ownLeader) return ownRoleName;
        return ownNationId()
                .flatMap(this::nationById)
                .map(NationEntry::leaderRoleNameDisplay)
                .orElse("Leader");
    }

    /**
     * Leaders always report -2, whatever rank was stored.
     */
    public int ownRank()                         { return ownLeader ? -2 : ownRank; }

    public int ownColor()                        { return ownColor; }

    public List<MemberEntry> members()         { return members; }
    public List<NationEntry> knownNations()    { return knownNations; }
    public List<RelationEntry> relations()     { return relations; }
    public List<UUID> pendingAllyOut()         { return pendingAllyOut; }
    public List<UUID> pendingAllyIn()          { return pendingAllyIn; }

    // NAP accessors.
    public List<UUID> napActive()              { return napActive; }
    public List<UUID> napPendingOut()          { return napPendingOut; }
    public List<UUID> napPendingIn()           { return napPendingIn; }

    /**
     * Membership is inferred from a non-empty bloc name; the constructor turns a null name into
     * "".
     */
    public boolean inBloc()                    { return !ownBlocName.isEmpty(); }
    public String ownBlocName()                { return ownBlocName; }
    public int ownBlocMemberCount()            { return ownBlocMemberCount; }
    public boolean ownBlocIsFounder()          { return ownBlocIsFounder; }
    public int ownBlocPendingInvites()         { return ownBlocPendingInvites; }

    public List<WarEntry> activeWars()         { return activeWars; }

    /** {@code "dim:cx:cz"} → owning nation UUID. */
    public Map<String, UUID> claimOwners()     { return claimOwners; }

    public List<CaptureEntry> activeCaptures() { return activeCaptures; }

    public boolean hasPendingInvite()                  { return !pendingInvites.isEmpty(); }

    public List<InviteEntry> pendingInvites()          { return pendingInvites; }

    public Optional<String> pendingInviteNationName() {
        // Only the first pending invite's name is exposed; use pendingInvites() for all of them.
        return pendingInvites.isEmpty() ? Optional.empty() : Optional.of(pendingInvites.get(0).nationName());
    }

    /** Permissions the local player actually holds. */
    public Set<NationPermission> ownPermissions()      { return ownPermissions; }

    /** True if the local player holds the given permission. */
    public boolean can(NationPermission perm)          { return ownPermissions.contains(perm); }

    /** MOTD for the player's own nation, or empty string if none is set. */
    public String ownMotd()                            { return ownMotd; }

    // ── convenience lookups ────────────────────────────────────────────────────

    /** Returns the owning nation of the chunk at the given position, if any. */
    public Optional<UUID> ownerAt(String dim, int cx, int cz) {
        // The key must match the server's format. For example, dim "minecraft:overworld", cx 3, cz
        // -7 gives "minecraft:overworld:3:-7".
        return Optional.ofNullable(claimOwners.get(dim + ":" + cx + ":" + cz));
    }

    /** Returns the player's nation entry, or {@link Optional#empty()} if not in a nation or entry absent. */
    public Optional<NationEntry> nationOfPlayer(UUID playerId) {
        // Empty both when the player is unmapped and when the mapped nation is absent from
        // knownNations.
        UUID nid = nationOfPlayer.get(playerId);
        return nid == null ? Optional.empty() : nationById(nid);
    }

    public Optional<NationEntry> nationById(UUID nationId) {
        // Linear scan of knownNations; the first match wins.
        return knownNations.stream().filter(n -> n.nationId().equals(nationId)).findFirst();
    }

    public List<WarRecord> warHistory() { return warHistory; }

    public List<WarRecord> warHistoryFor(UUID nationId) {
        // A null id yields an empty list instead of matching nothing in a loop.
        if (nationId == null) return List.of();
        List<WarRecord> out = new ArrayList<>();
        for (WarRecord record : warHistory) {
            if (nationId.equals(record.attacker().value())
                    || nationId.equals(record.defender().value())) out.add(record);
        }
        // Returns a new mutable list on each call, unlike the immutable lists the other accessors
        // return.
        return out;
    }

    public List<NationLogEntry> ownActivityLog() { return ownActivityLog; }

    public List<ApplicantEntry> ownApplicants() { return ownApplicants; }

    public List<UUID> ownAppliedNations() { return ownAppliedNations; }

    /** True if the local player has applied to the given nation. */
    public boolean hasAppliedTo(UUID nationId) { return ownAppliedNations.contains(nationId); }

    /** The banner design of the player's own nation, or {@code null} if not in a nation or none is set. */
    public int[] ownCustomBanner() {
        // The result comes from NationEntry.customBanner(), so it is a clone the caller may
        // modify.
        return ownNationId()
                .flatMap(this::nationById)
                .map(NationEntry::customBanner)
                .orElse(null);
    }

    /**
     * Public factory that delegates to the private constructor.
     */
    public static WnClientState build(
            boolean inNation,
            UUID ownNationId,
            String ownNationName,
            boolean ownLeader,
            UUID ownRoleId,
            String ownRoleName,
            int ownRank,
            int ownColor,
            List<MemberEntry> members,
            List<NationEntry> knownNations,
            List<RelationEntry> relations,
            List<UUID> pendingAllyOut,
            List<UUID> pendingAllyIn,
            List<UUID> napActive,
            List<UUID> napPendingOut,
            List<UUID> napPendingIn,
            String ownBlocName,
            int ownBlocMemberCount,
            boolean ownBlocIsFounder,
            int ownBlocPendingInvites,
            List<WarEntry> activeWars,
            Map<String, UUID> claimOwners,
            List<CaptureEntry> activeCaptures,
            Map<UUID, UUID> nationOfPlayer,
            List<InviteEntry> pendingInvites,
            Set<NationPermission> ownPermissions,
            String ownMotd,
            List<WarRecord> warHistory,
            List<NationLogEntry> ownActivityLog,
            List<ApplicantEntry> ownApplicants,
            List<UUID> ownAppliedNations) {
        // The argument order must match the private constructor exactly; many adjacent parameters
        // share a type and would not be caught if swapped.
        return new WnClientState(inNation, ownNationId, ownNationName, ownLeader, ownRoleId, ownRoleName,
                ownRank, ownColor, members, knownNations, relations, pendingAllyOut, pendingAllyIn,
                napActive, napPendingOut, napPendingIn,
                ownBlocName, ownBlocMemberCount, ownBlocIsFounder, ownBlocPendingInvites,
                activeWars, claimOwners, activeCaptures, nationOfPlayer,
                pendingInvites, ownPermissions, ownMotd, warHistory, ownActivityLog,
                ownApplicants, ownAppliedNations);
    }
}
