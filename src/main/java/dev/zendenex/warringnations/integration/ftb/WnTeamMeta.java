/*
 * Stores a nation in the extra NBT data of an FTB Teams team, under one compound keyed "wn", and
 * rebuilds the nation from it. write turns every field of a Nation into a fresh compound and
 * replaces the old one. read combines that compound with the team's own name, owner, member ranks
 * and color property, then passes it all through Nation.restore and a chain of restore calls. Keys
 * that write leaves out for empty or default values are skipped on read by contains checks, so the
 * Nation keeps its own defaults. markAsNation, recordJoinedAt and clearJoinedAt patch single
 * entries in place, and each mutator calls markDirty so the team gets saved.
 */
package dev.zendenex.warringnations.integration.ftb;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.zendenex.warringnations.api.economy.EconomyAccountRef;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationColor;
import dev.zendenex.warringnations.nation.NationCustomRole;
import dev.zendenex.warringnations.nation.NationHome;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationMember;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.nation.NationRegion;
import dev.zendenex.warringnations.nation.NationRegionId;
import dev.zendenex.warringnations.nation.NationRegions;
import dev.zendenex.warringnations.nation.NationRoleId;
import dev.zendenex.warringnations.nation.NationRoles;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class WnTeamMeta {
    private static final Logger LOGGER = LoggerFactory.getLogger(WnTeamMeta.class);
    /**
     * Name of the one compound inside the team's extra data that holds all nation state; every
     * method reads, patches or replaces this entry.
     */
    private static final String KEY = "wn";
    /**
     * Boolean inside that compound that tells a nation team apart from an ordinary FTB team; write
     * always sets it back to true.
     */
    private static final String NATION_FLAG = "wn_nation";

    private WnTeamMeta() {}

    /**
     * A missing compound or flag reads as false, because CompoundTag returns an empty tag and
     * false for absent keys, so plain teams answer false without error.
     */
    public static boolean isNation(Team team) {
        return team.getExtraData().getCompound(KEY).getBoolean(NATION_FLAG);
    }

    public static void markAsNation(Team team) {
        // When "wn" is absent, getCompound returns a new detached tag, so the put below is what
        // attaches it; when it exists, the other fields are kept and only the flag is added.
        CompoundTag data = team.getExtraData().getCompound(KEY);
        data.putBoolean(NATION_FLAG, true);
        team.getExtraData().put(KEY, data);
        // markDirty flags the team so FTB Teams saves the changed extra data.
        team.markDirty();
    }

    /**
     * Identity, name, leader and member list come from FTB Teams itself, and everything else comes
     * from the "wn" compound. Absent sub-compounds read as empty, so a team with no saved data
     * still yields a nation with default roles and zeroed counters.
     */
    public static Nation read(Team team) {
        NationId id = new NationId(team.getId());
        String name = team.getName().getString();
        UUID leader = team.getOwner();
        CompoundTag data = team.getExtraData().getCompound(KEY);
        CompoundTag joinedNbt = data.getCompound("joinedAt");
        CompoundTag memberRoleNbt = data.getCompound("memberRoles");
        CompoundTag expiresNbt = data.getCompound("roleExpiresAt");

        NationRoles roles;
        if (data.contains("roles")) {
            List<NationCustomRole> custom = new ArrayList<>();
            // Tag type 10 asks for a list of compounds; if the stored list holds another type,
            // getList returns an empty list.
            ListTag roleList = data.getList("roles", 10);
            for (int i = 0; i < roleList.size(); i++) {
                CompoundTag rt = roleList.getCompound(i);
                // A role whose id is not a valid UUID throws IllegalArgumentException, and the
                // outer catch drops that whole role while the remaining roles still load.
                try {
                    NationRoleId rid = NationRoleId.of(UUID.fromString(rt.getString("id")));
                    String rname = rt.getString("name");
                    EnumSet<NationPermission> perms = EnumSet.noneOf(NationPermission.class);
                    ListTag permList = rt.getList("permissions", 8);
                    for (int k = 0; k < permList.size(); k++) {
                        // Permission names not found in NationPermission are skipped one at a
                        // time, so the role itself survives.
                        try { perms.add(NationPermission.valueOf(permList.getString(k))); }
                        catch (IllegalArgumentException ignored) {}
                    }
                    // Fallback color for roles saved without one
                    int color = rt.contains("color") ? rt.getInt("color") : -6642255;
                    java.util.Set<String> customPerms = new java.util.LinkedHashSet<>();
                    ListTag cpList = rt.getList("customPermissions", 8);
                    for (int k = 0; k < cpList.size(); k++) customPerms.add(cpList.getString(k));
                    // A malformed parent id becomes null instead of dropping the role.
                    NationRoleId parent = rt.contains("parentRoleId") ? tryParseRoleId(rt.getString("parentRoleId")) : null;
                    custom.add(new NationCustomRole(rid, rname, perms, color, parent, rt.getBoolean("supreme"), customPerms));
                } catch (IllegalArgumentException ignored) {}
            }
            // If every entry failed or the list was empty, default roles are seeded, so the member
            // lookup below has a lowest rank to fall back to.
            roles = custom.isEmpty() ? NationRoles.seedDefaults() : NationRoles.of(custom);
        } else {
            roles = NationRoles.seedDefaults();
        }

        List<NationMember> members = new ArrayList<>();
        // An OWNER entry in this map gets no custom role, and every other rank gets a checked role
        // id.
        for (var e : team.getPlayersByRank(TeamRank.MEMBER).entrySet()) {
            UUID uuid = e.getKey();
            // Members with no recorded join time get 0.
            long joinedAt = joinedNbt.contains(uuid.toString()) ? joinedNbt.getLong(uuid.toString()) : 0L;
            NationRoleId roleId;
            if (e.getValue() == TeamRank.OWNER) {
                roleId = null;
            } else {
                NationRoleId stored = memberRoleNbt.contains(uuid.toString())
                    ? tryParseRoleId(memberRoleNbt.getString(uuid.toString())) : null;
                // A stored role is kept only if it parses and exists in the loaded roles. A
                // missing, malformed or unknown id puts the member in the lowest-ranked role
                // instead.
                roleId = (stored != null && roles.byId(stored).isPresent()) ? stored : roles.lowestRank().id();
            }
            // The expiry stays null when absent, which keeps "no expiry" distinct from an expiry
            // at tick 0.
            members.add(new NationMember(uuid, roleId, joinedAt,
                    expiresNbt.contains(uuid.toString()) ? expiresNbt.getLong(uuid.toString()) : null));
        }

        // OR-ing in 0xFF000000 gives the team's RGB color full alpha, for example 0x3366CC becomes
        // 0xFF3366CC.
        NationColor color = new NationColor(((Color4I) team.getProperty(TeamProperties.COLOR)).rgb() | 0xFF_00_00_00);
        // write omits an empty description, so an absent key reads back as empty.
        String description = data.getString("description");
        NationHome home = null;
        if (data.contains("home")) {
            CompoundTag h = data.getCompound("home");
            home = NationHome.of(h.getString("dim"), h.getInt("x"), h.getInt("y"), h.getInt("z"));
        }
        // Each later field is applied by a restore call on the built nation, and fields guarded by
        // contains keep Nation's own default when their key is absent.
        Nation nation = Nation.restore(id, name, leader, members, color, description, home);
        nation.restoreRoles(roles);
        // xp and the two diplomacy milestones are read unguarded, so missing keys give 0 and
        // false.
        nation.restoreXp(data.getInt("xp"));
        if (data.contains("peakClaims")) nation.restorePeakClaims(data.getInt("peakClaims"));
        if (data.contains("xpCreditedBalance")) nation.restoreXpCreditedBalance(data.getLong("xpCreditedBalance"));
        nation.restoreDiplomacyMilestones(data.getBoolean("earnedFirstAllyXp"), data.getBoolean("earnedFirstNapXp"));
        if (data.contains("bonusClaims")) nation.restoreBonusClaims(data.getInt("bonusClaims"));
        if (data.contains("treasuryAccount")) {
            nation.restoreTreasuryAccount(EconomyAccountRef.decode(data.getString("treasuryAccount")));
        }
        // If either key is present, both are restored, and the missing one reads as 0.
        if (data.contains("warsWon") || data.contains("warsLost")) {
            nation.restoreWarRecord(data.getInt("warsWon"), data.getInt("warsLost"));
        }
        if (data.contains("motd")) nation.restoreMotd(data.getString("motd"));
        if (data.contains("createdAt")) nation.restoreCreatedAt(data.getLong("createdAt"));
        // An unrecognised tier name makes parse return null, which leaves the nation's default
        // tier in place.
        if (data.contains("tier")) {
            dev.zendenex.warringnations.nation.NationTier tier =
                dev.zendenex.warringnations.nation.NationTier.parse(data.getString("tier"));
            if (tier != null) nation.restoreTier(tier);
        }
        // The join policy follows the same pattern: a null parse result keeps the default.
        if (data.contains("joinPolicy")) {
            dev.zendenex.warringnations.nation.NationJoinPolicy p =
                dev.zendenex.warringnations.nation.NationJoinPolicy.parse(data.getString("joinPolicy"));
            if (p != null) nation.restoreJoinPolicy(p);
        }
        if (data.contains("allowAllyBuild")) nation.restoreAllowAllyBuild(data.getBoolean("allowAllyBuild"));
        if (data.contains("warVoteRequired")) nation.restoreWarVoteRequired(data.getBoolean("warVoteRequired"));
        if (data.contains("applicationQuestions")) {
            // Tag type 8 reads the questions as a list of strings, kept in saved order.
            ListTag qlist = data.getList("applicationQuestions", 8);
            java.util.List<String> questions = new java.util.ArrayList<>(qlist.size());
            for (int i = 0; i < qlist.size(); i++) questions.add(qlist.getString(i));
            nation.restoreApplicationQuestions(questions);
        }
        if (data.contains("coLeaders")) {
            ListTag cl = data.getList("coLeaders", 8);
            java.util.List<UUID> coLeaders = new java.util.ArrayList<>(cl.size());
            for (int i = 0; i < cl.size(); i++) {
                // Entries that are not valid UUIDs are skipped, and the rest are still restored.
                try { coLeaders.add(UUID.fromString(cl.getString(i))); }
                catch (IllegalArgumentException ignored) {}
            }
            nation.restoreCoLeaders(coLeaders);
        }
        if (data.contains("tag")) nation.restoreTag(data.getString("tag"));
        if (data.contains("leaderRoleName")) nation.restoreLeaderRoleName(data.getString("leaderRoleName"));
        // write stores the flag only as false, so an absent flag means sovereign even when a
        // hostNation key is present.
        if (data.contains("sovereign") || data.contains("hostNation")) {
            boolean sovereign = !data.contains("sovereign") || data.getBoolean("sovereign");
            dev.zendenex.warringnations.nation.NationId host = data.contains("hostNation")
                ? dev.zendenex.warringnations.nation.NationId.of(UUID.fromString(data.getString("hostNation")))
                : null;
            nation.restoreSovereignty(sovereign, host);
        }
        // Tag type 9 confirms the key holds a list before it is read as a list of compounds.
        if (data.contains("regions", 9)) {
            ListTag regionList = data.getList("regions", 10);
            java.util.List<NationRegion> regions = new java.util.ArrayList<>(regionList.size());
            for (int i = 0; i < regionList.size(); i++) {
                CompoundTag rt = regionList.getCompound(i);
                NationRegionId rid = tryParseRegionId(rt.getString("id"));
                // A region whose id does not parse is skipped together with its claims and
                // delegates.
                if (rid == null) continue;
                java.util.Set<ClaimKey> rclaims = new java.util.LinkedHashSet<>();
                ListTag rclaimList = rt.getList("claims", 10);
                for (int j = 0; j < rclaimList.size(); j++) {
                    CompoundTag ct = rclaimList.getCompound(j);
                    // Each claim is a dimension plus chunk X and Z. The LinkedHashSet keeps the
                    // saved order and collapses duplicate chunks.
                    rclaims.add(ClaimKey.of(ct.getString("dim"), ct.getInt("x"), ct.getInt("z")));
                }
                java.util.Set<UUID> rdelegates = new java.util.LinkedHashSet<>();
                ListTag rdelegateList = rt.getList("delegates", 8);
                for (int j = 0; j < rdelegateList.size(); j++) {
                    try { rdelegates.add(UUID.fromString(rdelegateList.getString(j))); }
                    catch (IllegalArgumentException ignored) {}
                }
                regions.add(new NationRegion(rid, rt.getString("name"), rclaims, rdelegates));
            }
            nation.restoreRegions(NationRegions.of(regions));
        }
        // Tag type 11 restricts this to an int array; a key of any other type is ignored.
        if (data.contains("customBanner", 11)) {
            int[] pixels = data.getIntArray("customBanner");
            // Only an array of exactly 512 ints is accepted; any other length is logged and the
            // nation keeps its default banner.
            if (pixels.length == 512) {
                nation.restoreCustomBanner(pixels);
            } else {
                LOGGER.warn("Nation '{}' (team {}) has a corrupt customBanner ({} pixels, expected {}); dropping and using the default banner",
                    name, team.getId(), pixels.length, 512);
            }
        }
        return nation;
    }

    /**
     * Returns null for a malformed or empty id, so callers can fall back instead of throwing.
     */
    private static NationRoleId tryParseRoleId(String raw) {
        try { return NationRoleId.of(UUID.fromString(raw)); }
        catch (IllegalArgumentException e) { return null; }
    }

    /**
     * Same fallback for region ids: an invalid UUID string gives null.
     */
    private static NationRegionId tryParseRegionId(String raw) {
        try { return NationRegionId.of(UUID.fromString(raw)); }
        catch (IllegalArgumentException e) { return null; }
    }

    /**
     * Replaces the whole "wn" compound with one built from the nation, so any key not written here
     * is gone afterwards. Empty strings, empty lists, a sovereign status and a null banner are
     * left out, and read's contains checks turn that absence back into defaults.
     */
    public static void write(Team team, Nation nation) {
        // Masking with 0x00FFFFFF strips alpha before the RGB value goes to Color4I; read adds
        // full alpha back.
        team.setProperty(TeamProperties.COLOR, Color4I.rgb(nation.color().argb() & 0x00FF_FFFF));
        CompoundTag wn = new CompoundTag();
        // The flag must be re-set because this new compound replaces the one markAsNation wrote.
        wn.putBoolean(NATION_FLAG, true);
        wn.putInt("xp", nation.xp());
        wn.putInt("peakClaims", nation.peakClaimCount());
        wn.putLong("xpCreditedBalance", nation.xpCreditedBalance());
        wn.putBoolean("earnedFirstAllyXp", nation.earnedFirstAllyXp());
        wn.putBoolean("earnedFirstNapXp", nation.earnedFirstNapXp());
        wn.putInt("bonusClaims", nation.bonusClaims());
        nation.treasuryAccount().ifPresent(a -> wn.putString("treasuryAccount", a.encode()));
        wn.putInt("warsWon", nation.warsWon());
        wn.putInt("warsLost", nation.warsLost());
        if (!nation.description().isEmpty()) wn.putString("description", nation.description());
        if (!nation.motd().isEmpty()) wn.putString("motd", nation.motd());
        wn.putLong("createdAt", nation.createdAt());
        wn.putString("tier", nation.tier().name());
        wn.putString("joinPolicy", nation.joinPolicy().name());
        wn.putBoolean("allowAllyBuild", nation.allowAllyBuild());
        wn.putBoolean("warVoteRequired", nation.warVoteRequired());
        if (!nation.applicationQuestions().isEmpty()) {
            ListTag qlist = new ListTag();
            for (String q : nation.applicationQuestions()) qlist.add(StringTag.valueOf(q));
            wn.put("applicationQuestions", qlist);
        }
        if (!nation.tag().isEmpty()) wn.putString("tag", nation.tag());
        if (!nation.leaderRoleNameRaw().isEmpty()) wn.putString("leaderRoleName", nation.leaderRoleNameRaw());
        // Only a non-sovereign nation writes the flag, along with its host if it has one.
        if (!nation.sovereign()) {
            wn.putBoolean("sovereign", false);
            nation.hostNation().ifPresent(h -> wn.putString("hostNation", h.value().toString()));
        }
        if (!nation.regions().list().isEmpty()) {
            ListTag regionList = new ListTag();
            for (NationRegion region : nation.regions().list()) {
                CompoundTag rt = new CompoundTag();
                rt.putString("id", region.id().value().toString());
                rt.putString("name", region.name());
                ListTag rclaims = new ListTag();
                for (ClaimKey k : region.claims()) {
                    CompoundTag ct = new CompoundTag();
                    ct.putString("dim", k.dimension());
                    ct.putInt("x", k.chunkX());
                    ct.putInt("z", k.chunkZ());
                    rclaims.add(ct);
                }
                rt.put("claims", rclaims);
                ListTag rdelegates = new ListTag();
                for (UUID d : region.delegates()) rdelegates.add(StringTag.valueOf(d.toString()));
                rt.put("delegates", rdelegates);
                regionList.add(rt);
            }
            wn.put("regions", regionList);
        }
        if (!nation.coLeaders().isEmpty()) {
            ListTag cl = new ListTag();
            for (UUID u : nation.coLeaders()) cl.add(StringTag.valueOf(u.toString()));
            wn.put("coLeaders", cl);
        }
        int[] customBanner = nation.customBanner();
        if (customBanner != null) wn.putIntArray("customBanner", customBanner);
        // Roles are written even when the list is empty, and read then seeds the defaults.
        ListTag roleList = new ListTag();
        for (NationCustomRole r : nation.roles().list()) {
            CompoundTag rt = new CompoundTag();
            rt.putString("id", r.id().value().toString());
            rt.putString("name", r.name());
            ListTag pl = new ListTag();
            for (NationPermission p : r.permissions()) pl.add(StringTag.valueOf(p.name()));
            rt.put("permissions", pl);
            rt.putInt("color", r.color());
            if (r.parentRoleId() != null) rt.putString("parentRoleId", r.parentRoleId().value().toString());
            // supreme and customPermissions are written only when set, and read then gets false
            // and an empty list.
            if (r.supreme()) rt.putBoolean("supreme", true);
            ListTag cp = new ListTag();
            for (String k : r.customPermissions()) cp.add(StringTag.valueOf(k));
            if (!cp.isEmpty()) rt.put("customPermissions", cp);
            roleList.add(rt);
        }
        wn.put("roles", roleList);
        nation.home().ifPresent(h -> {
            CompoundTag hn = new CompoundTag();
            hn.putString("dim", h.dimension());
            hn.putInt("x", h.blockX());
            hn.putInt("y", h.blockY());
            hn.putInt("z", h.blockZ());
            wn.put("home", hn);
        });
        CompoundTag joinedNbt = new CompoundTag();
        CompoundTag memberRoleNbt = new CompoundTag();
        CompoundTag expiresNbt = new CompoundTag();
        // Every member gets a join time, but role and expiry entries appear only when set. The
        // owner's null role writes nothing, and read gives OWNER no role regardless.
        for (NationMember m : nation.members()) {
            joinedNbt.putLong(m.playerId().toString(), m.joinedAt());
            if (m.roleExpiresAtTick() != null) expiresNbt.putLong(m.playerId().toString(), m.roleExpiresAtTick());
            if (m.roleId() != null) {
                memberRoleNbt.putString(m.playerId().toString(), m.roleId().value().toString());
            }
        }
        wn.put("joinedAt", joinedNbt);
        wn.put("memberRoles", memberRoleNbt);
        wn.put("roleExpiresAt", expiresNbt);
        // Putting the fresh compound under KEY discards every previously stored nation key.
        team.getExtraData().put(KEY, wn);
        team.markDirty();
    }

    /**
     * Updates one member's join time without rewriting the other fields. If "wn" did not exist
     * yet, it is created holding only joinedAt, with no nation flag.
     */
    public static void recordJoinedAt(Team team, UUID member, long when) {
        CompoundTag data = team.getExtraData().getCompound(KEY);
        CompoundTag joinedNbt = data.getCompound("joinedAt");
        joinedNbt.putLong(member.toString(), when);
        data.put("joinedAt", joinedNbt);
        team.getExtraData().put(KEY, data);
        team.markDirty();
    }

    /**
     * Removing a key that is not there does nothing, so clearing an unrecorded member just stores
     * the compound again.
     */
    public static void clearJoinedAt(Team team, UUID member) {
        CompoundTag data = team.getExtraData().getCompound(KEY);
        CompoundTag joinedNbt = data.getCompound("joinedAt");
        joinedNbt.remove(member.toString());
        data.put("joinedAt", joinedNbt);
        team.getExtraData().put(KEY, data);
        team.markDirty();
    }
}
