/*
 * Converts the nation registry to and from Minecraft NBT. load reads a "nations" list of compound
 * tags, rebuilds each Nation with its roles, members and optional settings, and adds it to a
 * shared NationDirectory; writeNbt walks the same directory and writes the matching keys. The
 * directory is cleared at the start of load and then filled entry by entry, and an entry is added
 * only after every step for it succeeds, so one broken nation drops only that nation. A player may
 * belong to one nation across the whole load, and the first entry listing them keeps them. Many
 * keys are optional on both sides: writeNbt leaves out empty or default values, and load keeps
 * whatever Nation.restore set when a key is absent.
 */
package dev.zendenex.warringnations.save;

import dev.zendenex.warringnations.api.economy.EconomyAccountRef;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationColor;
import dev.zendenex.warringnations.nation.NationCustomRole;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationHome;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationJoinPolicy;
import dev.zendenex.warringnations.nation.NationMember;
import dev.zendenex.warringnations.nation.NationNames;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.nation.NationRegion;
import dev.zendenex.warringnations.nation.NationRegionId;
import dev.zendenex.warringnations.nation.NationRegions;
import dev.zendenex.warringnations.nation.NationRoleId;
import dev.zendenex.warringnations.nation.NationRoles;
import dev.zendenex.warringnations.nation.NationTier;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NationSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(NationSavedData.class);
    /**
     * Public identifier for this data; nothing in this class reads it.
     */
    public static final String ID = "wn_nations";

    /**
     * Live registry both methods work on: load empties and refills it, and writeNbt serialises
     * whatever it holds at the moment of the call, so the output reflects changes made through the
     * same directory after loading.
     */
    private final NationDirectory directory;

    /**
     * Stores the given directory as is, with no loading; callers that need stored data go through
     * load instead.
     */
    public NationSavedData(NationDirectory directory) {
        this.directory = directory;
    }

    /**
     * Rebuilds the directory from tag and returns a wrapper around that same directory instance.
     * Failures are caught per nation entry, so one bad entry does not stop the others; an absent
     * "nations" key leaves the directory empty.
     */
    public static NationSavedData load(CompoundTag tag, NationDirectory directory) {
        // Clear before populating so repeated loads do not keep the previous set of nations.
        directory.clear();
        // Track player UUIDs we've seen across all nations to detect duplicates.
        Set<UUID> seenPlayers = new HashSet<>();
        if (tag.contains("nations")) {
            // Type id 10 asks for compound entries; a list holding any other element type comes
            // back empty, so the loop then runs zero times.
            ListTag nationsTag = tag.getList("nations", 10);
            for (int i = 0; i < nationsTag.size(); i++) {
                CompoundTag nTag = nationsTag.getCompound(i);
                // The try spans the whole entry: a malformed UUID for the nation, its leader, a
                // member, a role, a parent role or the host nation throws here, the entry is
                // logged and skipped, and directory.add at the end is never reached.
                try {
                    NationId id = new NationId(UUID.fromString(nTag.getString("id")));
                    String name = nTag.getString("name");
                    // The leader is kept apart because member entries carry no leader marker; this
                    // UUID decides below which member keeps a null role and whether the nation
                    // survives duplicate filtering.
                    java.util.UUID originalLeader = UUID.fromString(nTag.getString("leader"));
                    // Hydrate the dynamic roles list if present, otherwise seed defaults.
                    NationRoles roles;
                    if (nTag.contains("roles")) {
                        List<NationCustomRole> customs = new ArrayList<>();
                        ListTag rolesList = nTag.getList("roles", 10);
                        for (int j = 0; j < rolesList.size(); j++) {
                            CompoundTag rTag = rolesList.getCompound(j);
                            // Unlike a member's roleId further down, a malformed role id is not
                            // caught locally and fails the whole nation entry.
                            NationRoleId roleId = NationRoleId.of(UUID.fromString(rTag.getString("id")));
                            String roleName = rTag.getString("name");
                            // Starts empty, so a role stored without a permissions list loads with
                            // no built-in permissions at all.
                            EnumSet<NationPermission> perms = EnumSet.noneOf(NationPermission.class);
                            ListTag permsList = rTag.getList("permissions", 8); // 8 = StringTag
                            for (int k = 0; k < permsList.size(); k++) {
                                try {
                                    perms.add(NationPermission.valueOf(permsList.getString(k)));
                                } catch (IllegalArgumentException ignored) {
                                    // ignore unknown permission names
                                }
                            }
                            // Roles written by writeNbt always carry a color, so this literal
                            // fallback applies only to entries lacking the key.
                            int color = rTag.contains("color") ? rTag.getInt("color") : 0xFF9AA5B1;
                            NationRoleId parent = rTag.contains("parentRoleId")
                                ? NationRoleId.of(UUID.fromString(rTag.getString("parentRoleId")))
                                : null;
                            // getBoolean yields false for a missing key, which matches writeNbt
                            // writing supreme only when it is true.
                            boolean supreme = rTag.getBoolean("supreme");
                            // Custom permission strings are kept verbatim in stored order, with
                            // duplicates collapsed by the set; unlike the enum permissions,
                            // nothing checks them against a known list.
                            Set<String> customPerms = new LinkedHashSet<>();
                            if (rTag.contains("customPermissions")) {
                                ListTag cpList = rTag.getList("customPermissions", 8);
                                for (int k = 0; k < cpList.size(); k++) {
                                    customPerms.add(cpList.getString(k));
                                }
                            }
                            customs.add(new NationCustomRole(roleId, roleName, perms, color, parent, supreme, customPerms));
                        }
                        // A present but empty roles list is treated like a missing one, so the
                        // member loop below always has a role set to call lowestRank on.
                        roles = customs.isEmpty() ? NationRoles.seedDefaults() : NationRoles.of(customs);
                    } else {
                        roles = NationRoles.seedDefaults();
                    }

                    List<NationMember> members = new ArrayList<>();
                    ListTag membersTag = nTag.getList("members", 10);
                    for (int m = 0; m < membersTag.size(); m++) {
                        CompoundTag mTag = membersTag.getCompound(m);
                        java.util.UUID playerId = UUID.fromString(mTag.getString("playerId"));
                        // HashSet.add returns false for a UUID already claimed by an earlier
                        // nation in list order, so the first nation to list a player keeps them
                        // and later ones lose that member.
                        if (!seenPlayers.add(playerId)) {
                            // This player was already seen in another nation — defensive drop
                            LOGGER.warn("Player {} is in multiple nations on load; dropping duplicate from '{}'",
                                playerId, name);
                            continue;
                        }
                        // A missing joinedAt loads as 0, not as the current time.
                        long joinedAt = mTag.contains("joinedAt") ? mTag.getLong("joinedAt") : 0L;
                        // Leader: roleId left as null.
                        // Non-leader: parse roleId; if missing/unparseable/unknown, fall back to lowest rank.
                        NationRoleId roleId = null;
                        // The leader is found by comparing with the entry's leader key, so a
                        // leader entry stored with a roleId still loads with a null role.
                        if (!playerId.equals(originalLeader)) {
                            if (mTag.contains("roleId")) {
                                try {
                                    NationRoleId parsed = NationRoleId.of(UUID.fromString(mTag.getString("roleId")));
                                    // Example: a member whose stored roleId parses but names a
                                    // role no longer in this nation's list is moved to
                                    // roles.lowestRank() instead of pointing at a role that does
                                    // not exist.
                                    roleId = roles.byId(parsed).isPresent() ? parsed : roles.lowestRank().id();
                                } catch (IllegalArgumentException ignored) {
                                    roleId = roles.lowestRank().id();
                                }
                            } else {
                                roleId = roles.lowestRank().id();
                            }
                        }
                        // An absent key keeps null, meaning no expiry; writeNbt writes the key
                        // only for non-null values, so null survives a round trip.
                        Long roleExpiresAtTick = mTag.contains("roleExpiresAtTick") ? mTag.getLong("roleExpiresAtTick") : null;
                        members.add(new NationMember(playerId, roleId, joinedAt, roleExpiresAtTick));
                    }
                    // If filtering dropped the leader entry, the nation is broken — skip it
                    boolean leaderPresent = members.stream().anyMatch(m -> m.playerId().equals(originalLeader));
                    if (!leaderPresent) {
                        LOGGER.error("Nation '{}' lost its leader to a duplicate-member conflict; skipping", name);
                        // Roll back: remove these players from the seen set so other nations
                        // that may legitimately claim them can still load
                        for (NationMember m : members) seenPlayers.remove(m.playerId());
                        continue;
                    }
                    // The stored int is the value writeNbt took from argb(), wrapped back into a
                    // NationColor.
                    NationColor color = nTag.contains("color")
                            ? new NationColor(nTag.getInt("color"))
                            : NationColor.defaultColor();
                    String description = nTag.contains("description")
                            ? nTag.getString("description")
                            : "";
                    // home stays null without the key; inside a present compound a missing
                    // coordinate reads as 0 and a missing dim as an empty string.
                    NationHome home = null;
                    if (nTag.contains("home")) {
                        CompoundTag hTag = nTag.getCompound("home");
                        home = NationHome.of(
                                hTag.getString("dim"),
                                hTag.getInt("x"),
                                hTag.getInt("y"),
                                hTag.getInt("z"));
                    }
                    // The stored name goes to Nation.restore as read; the optional fields below
                    // are applied afterwards through restore setters, so each absent key leaves
                    // the value restore produced.
                    Nation nation = Nation.restore(id, name, originalLeader, members, color, description, home);
                    // Re-seat the loaded roles.
                    nation.restoreRoles(roles);
                    // No presence check: getInt returns 0 for a missing key, so an entry without
                    // xp loads with zero XP.
                    nation.restoreXp(nTag.getInt("xp"));
                    if (nTag.contains("peakClaims")) {
                        // Without peakClaims the nation keeps the peak value restore gave it.
                        nation.restorePeakClaims(nTag.getInt("peakClaims"));
                    }
                    // XP-from-upkeep credited-balance remainder.
                    if (nTag.contains("xpCreditedBalance")) {
                        nation.restoreXpCreditedBalance(nTag.getLong("xpCreditedBalance"));
                    }
                    // Both flags read as false when their keys are missing, so this call runs
                    // unconditionally.
                    nation.restoreDiplomacyMilestones(
                        nTag.getBoolean("earnedFirstAllyXp"),
                        nTag.getBoolean("earnedFirstNapXp"));
                    // Restore warsWon / warsLost.
                    if (nTag.contains("warsWon") || nTag.contains("warsLost")) {
                        // Runs when either key exists and the absent one reads as 0; for example,
                        // only warsWon=3 gives a record of 3 won and 0 lost.
                        nation.restoreWarRecord(
                            nTag.getInt("warsWon"),
                            nTag.getInt("warsLost"));
                    }
                    // Restore MOTD.
                    if (nTag.contains("motd")) {
                        nation.restoreMotd(nTag.getString("motd"));
                    }
                    // Restore creation timestamp.
                    if (nTag.contains("createdAt")) {
                        nation.restoreCreatedAt(nTag.getLong("createdAt"));
                    }
                    // Restore tier; unknown values are ignored.
                    if (nTag.contains("tier")) {
                        NationTier parsedTier = NationTier.parse(nTag.getString("tier"));
                        if (parsedTier != null) nation.restoreTier(parsedTier);
                    }
                    // Restore join policy / ally-build / war-vote.
                    if (nTag.contains("joinPolicy")) {
                        // When parse returns null, the join policy that restore set stays in
                        // place.
                        NationJoinPolicy parsedPolicy = NationJoinPolicy.parse(nTag.getString("joinPolicy"));
                        if (parsedPolicy != null) nation.restoreJoinPolicy(parsedPolicy);
                    }
                    if (nTag.contains("allowAllyBuild")) {
                        nation.restoreAllowAllyBuild(nTag.getBoolean("allowAllyBuild"));
                    }
                    if (nTag.contains("warVoteRequired")) {
                        nation.restoreWarVoteRequired(nTag.getBoolean("warVoteRequired"));
                    }
                    // Application questions.
                    if (nTag.contains("applicationQuestions")) {
                        // Questions keep their stored order and are not filtered, so empty strings
                        // come back as empty questions.
                        ListTag qList = nTag.getList("applicationQuestions", 8); // 8 = StringTag
                        List<String> questions = new ArrayList<>(qList.size());
                        for (int q = 0; q < qList.size(); q++) {
                            questions.add(qList.getString(q));
                        }
                        nation.restoreApplicationQuestions(questions);
                    }
                    // Co-leader list; unparseable UUIDs are skipped.
                    if (nTag.contains("coLeaders")) {
                        ListTag clList = nTag.getList("coLeaders", 8); // 8 = StringTag
                        // Co-leader UUIDs are not checked against the member list here; only
                        // malformed strings are left out.
                        List<java.util.UUID> coLeaders = new ArrayList<>(clList.size());
                        for (int c = 0; c < clList.size(); c++) {
                            try {
                                coLeaders.add(UUID.fromString(clList.getString(c)));
                            } catch (IllegalArgumentException ignored) {}
                        }
                        nation.restoreCoLeaders(coLeaders);
                    }
                    // Restore per-nation chunk bonus.
                    if (nTag.contains("bonusClaims")) {
                        nation.restoreBonusClaims(nTag.getInt("bonusClaims"));
                    }
                    // Short nation tag.
                    if (nTag.contains("tag")) {
                        nation.restoreTag(nTag.getString("tag"));
                    }
                    // Id of the last-applied nation preset.
                    if (nTag.contains("appliedNationPresetId")) {
                        nation.restoreAppliedNationPresetId(nTag.getString("appliedNationPresetId"));
                    }
                    // Custom leader-rank name.
                    if (nTag.contains("leaderRoleName")) {
                        nation.restoreLeaderRoleName(nTag.getString("leaderRoleName"));
                    }
                    // Sovereignty model. Only restored when one of the keys is present;
                    // a missing "sovereign" key means sovereign.
                    if (nTag.contains("sovereign") || nTag.contains("hostNation")) {
                        // Example: sovereign=false with hostNation=X restores a dependent nation
                        // hosted by X, while hostNation=X alone restores sovereign=true with host
                        // X, because a missing sovereign key counts as true. A malformed
                        // hostNation fails the whole entry.
                        nation.restoreSovereignty(
                            !nTag.contains("sovereign") || nTag.getBoolean("sovereign"),
                            nTag.contains("hostNation")
                                ? NationId.of(UUID.fromString(nTag.getString("hostNation")))
                                : null);
                    }
                    // Restore custom banner pixels.
                    if (nTag.contains("customBanner", 11)) { // 11 = IntArrayTag
                        // The type-checked contains above means a customBanner key holding any
                        // other tag type is ignored without a log line.
                        int[] pixels = nTag.getIntArray("customBanner");
                        // Only an array of exactly 512 ints is accepted; this is the one place
                        // that length is enforced, since writeNbt stores the array as it is.
                        if (pixels.length == 512) {
                            nation.restoreCustomBanner(pixels);
                        } else {
                            // Corrupt length — drop the banner rather than crash.
                            LOGGER.warn("Nation '{}' has a corrupt customBanner ({} pixels, expected {}); dropping and using the default banner",
                                    name, pixels.length, 512);
                        }
                    }
                    // Restore treasury account.
                    if (nTag.contains("treasuryAccount")) {
                        // Any exception from decode lands in the outer catch and drops the whole
                        // nation.
                        nation.restoreTreasuryAccount(
                            EconomyAccountRef.decode(
                                nTag.getString("treasuryAccount")));
                    }
                    // Restore sub-region structure.
                    if (nTag.contains("regions", 9)) { // 9 = ListTag
                        // The contains check above requires a list tag; reading it with element
                        // type 10 turns a list of non-compounds into an empty one, which still
                        // reaches restoreRegions.
                        ListTag regionsList = nTag.getList("regions", 10); // 10 = CompoundTag
                        List<NationRegion> regionsResult = new ArrayList<>(regionsList.size());
                        for (int r = 0; r < regionsList.size(); r++) {
                            CompoundTag rTag = regionsList.getCompound(r);
                            NationRegionId rId;
                            try {
                                rId = NationRegionId.of(UUID.fromString(rTag.getString("id")));
                            } catch (IllegalArgumentException ignored) {
                                // A region with a bad id is skipped on its own; the nation and its
                                // other regions still load.
                                continue;
                            }
                            String rName = rTag.getString("name");
                            // Parse claims (LinkedHashSet preserves insertion order).
                            Set<ClaimKey> claims = new LinkedHashSet<>();
                            ListTag claimsList = rTag.getList("claims", 10); // 10 = CompoundTag
                            // Claims are read without checking dimension or coordinates; a missing
                            // x or z reads as 0.
                            for (int c = 0; c < claimsList.size(); c++) {
                                CompoundTag cTag = claimsList.getCompound(c);
                                claims.add(ClaimKey.of(
                                        cTag.getString("dim"),
                                        cTag.getInt("x"),
                                        cTag.getInt("z")));
                            }
                            // Parse delegates (LinkedHashSet preserves insertion order).
                            Set<UUID> delegates = new LinkedHashSet<>();
                            ListTag delegatesList = rTag.getList("delegates", 8); // 8 = StringTag
                            // Malformed delegate UUIDs are dropped one at a time, keeping the rest
                            // of the region.
                            for (int d = 0; d < delegatesList.size(); d++) {
                                try {
                                    delegates.add(UUID.fromString(delegatesList.getString(d)));
                                } catch (IllegalArgumentException ignored) {}
                            }
                            regionsResult.add(new NationRegion(rId, rName, claims, delegates));
                        }
                        nation.restoreRegions(NationRegions.of(regionsResult));
                    }
                    // Reached only when every step above succeeded, so the directory never holds a
                    // half-built nation from this entry.
                    directory.add(nation);
                } catch (Exception e) {
                    // Only the exception message is logged, with no stack trace or entry index;
                    // the loop goes on with the next entry.
                    LOGGER.error("Failed to load nation entry: {}", e.getMessage());
                }
            }
        }
        // Wraps the same directory that was passed in, so the caller's reference and the returned
        // object share state.
        return new NationSavedData(directory);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        ListTag nationsTag = new ListTag();
        for (Nation nation : directory.all()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", nation.id().value().toString());
            // The name is stored in the form NationNames.toStorage returns.
            entry.putString("name", NationNames.toStorage(nation.name()));
            // load uses this UUID to pick the member whose roleId stays null and to check that the
            // leader survived duplicate filtering.
            entry.putString("leader", nation.leader().toString());
            // Co-leader UUIDs. Leader UUID is stored separately above.
            if (!nation.coLeaders().isEmpty()) {
                ListTag coLeadersTag = new ListTag();
                for (java.util.UUID coLeader : nation.coLeaders()) {
                    coLeadersTag.add(StringTag.valueOf(coLeader.toString()));
                }
                entry.put("coLeaders", coLeadersTag);
            }
            ListTag membersTag = new ListTag();
            for (NationMember member : nation.members()) {
                CompoundTag mTag = new CompoundTag();
                mTag.putString("playerId", member.playerId().toString());
                // Leader's roleId is null by convention — skip the field for them.
                var custom = nation.isLeader(member.playerId())
                    ? Optional.<NationCustomRole>empty()
                    : nation.customRoleOf(member.playerId());
                // A non-leader whose customRoleOf is empty gets no roleId key, and load then
                // assigns them the lowest rank.
                if (custom.isPresent()) {
                    mTag.putString("roleId", custom.get().id().value().toString());
                }
                // joinedAt is always written, so load's 0 fallback applies only to entries lacking
                // it.
                mTag.putLong("joinedAt", member.joinedAt());
                if (member.roleExpiresAtTick() != null) {
                    mTag.putLong("roleExpiresAtTick", member.roleExpiresAtTick());
                }
                membersTag.add(mTag);
            }
            entry.put("members", membersTag);

            // Persist the dynamic roles list.
            ListTag rolesTag = new ListTag();
            // The roles list is always written, even when empty; load treats an empty list like a
            // missing one and seeds defaults.
            for (NationCustomRole role : nation.roles().list()) {
                CompoundTag rTag = new CompoundTag();
                rTag.putString("id", role.id().value().toString());
                rTag.putString("name", role.name());
                ListTag permsTag = new ListTag();
                for (NationPermission p : role.permissions()) {
                    // Permissions are stored by enum constant name, so renaming a NationPermission
                    // constant makes load drop it from existing saves without error.
                    permsTag.add(StringTag.valueOf(p.name()));
                }
                rTag.put("permissions", permsTag);
                rTag.putInt("color", role.color());
                // A root role writes no parentRoleId, which load reads back as a null parent.
                if (role.parentRoleId() != null) {
                    rTag.putString("parentRoleId", role.parentRoleId().value().toString());
                }
                if (role.supreme()) {
                    rTag.putBoolean("supreme", true);
                }
                if (!role.customPermissions().isEmpty()) {
                    ListTag cpTag = new ListTag();
                    for (String cp : role.customPermissions()) {
                        cpTag.add(StringTag.valueOf(cp));
                    }
                    rTag.put("customPermissions", cpTag);
                }
                rolesTag.add(rTag);
            }
            entry.put("roles", rolesTag);

            // color and description are always written, even when the description is empty.
            entry.putInt("color", nation.color().argb());
            entry.putString("description", nation.description());
            // Written only when a home is set; load leaves home null otherwise.
            nation.home().ifPresent(h -> {
                CompoundTag hTag = new CompoundTag();
                hTag.putString("dim", h.dimension());
                hTag.putInt("x", h.blockX());
                hTag.putInt("y", h.blockY());
                hTag.putInt("z", h.blockZ());
                entry.put("home", hTag);
            });
            // xp, the peak claim count and the credited balance are always written; peakClaims
            // comes from peakClaimCount().
            entry.putInt("xp", nation.xp());
            entry.putInt("peakClaims", nation.peakClaimCount());
            entry.putLong("xpCreditedBalance", nation.xpCreditedBalance());
            entry.putBoolean("earnedFirstAllyXp", nation.earnedFirstAllyXp());
            entry.putBoolean("earnedFirstNapXp", nation.earnedFirstNapXp());
            // Persist war record.
            entry.putInt("warsWon", nation.warsWon());
            entry.putInt("warsLost", nation.warsLost());
            // Persist MOTD only when non-empty (absent key → empty MOTD on load).
            if (!nation.motd().isEmpty()) {
                entry.putString("motd", nation.motd());
            }
            // Persist creation timestamp.
            entry.putLong("createdAt", nation.createdAt());
            // Persist tier.
            entry.putString("tier", nation.tier().name());
            // Persist join policy / ally-build / war-vote.
            entry.putString("joinPolicy", nation.joinPolicy().name());
            // Tier, join policy and both flags are always written, so load's presence checks only
            // matter for entries without them; tier and policy go out by enum name for the parse
            // calls in load.
            entry.putBoolean("allowAllyBuild", nation.allowAllyBuild());
            entry.putBoolean("warVoteRequired", nation.warVoteRequired());
            // Persist application questions only when non-empty.
            if (!nation.applicationQuestions().isEmpty()) {
                ListTag questionsTag = new ListTag();
                for (String q : nation.applicationQuestions()) {
                    questionsTag.add(StringTag.valueOf(q));
                }
                entry.put("applicationQuestions", questionsTag);
            }
            // Persist per-nation chunk bonus only when non-zero.
            if (nation.bonusClaims() != 0) {
                // A zero bonus is left out, and load then keeps the bonus value restore set.
                entry.putInt("bonusClaims", nation.bonusClaims());
            }
            // Persist short tag only when non-empty.
            if (!nation.tag().isEmpty()) {
                entry.putString("tag", nation.tag());
            }
            // Persist last-applied nation preset id only when non-empty.
            if (!nation.appliedNationPresetId().isEmpty()) {
                entry.putString("appliedNationPresetId", nation.appliedNationPresetId());
            }
            // Persist custom leader-rank name only when non-empty.
            if (!nation.leaderRoleNameRaw().isEmpty()) {
                // Written from leaderRoleNameRaw(); an empty raw name leaves the key out.
                entry.putString("leaderRoleName", nation.leaderRoleNameRaw());
            }
            // Persist sovereignty only when the nation is NOT sovereign
            // (absent "sovereign" key → sovereign on load). The host id is
            // written only when present.
            if (!nation.sovereign()) {
                // Sovereign nations write neither key, so load skips restoreSovereignty for them;
                // a non-sovereign nation without a host writes only sovereign=false, which load
                // restores with a null host.
                entry.putBoolean("sovereign", false);
                nation.hostNation().ifPresent(host ->
                    entry.putString("hostNation", host.value().toString()));
            }
            // Persist custom banner pixels when set.
            int[] banner = nation.customBanner();
            if (banner != null) {
                // Stored as an int array of whatever length customBanner() returns; load discards
                // it unless the length matches.
                entry.putIntArray("customBanner", banner);
            }
            // Persist treasury account when set.
            nation.treasuryAccount().ifPresent(ref ->
                entry.putString("treasuryAccount", ref.encode()));
            // Persist sub-region structure when non-empty.
            if (!nation.regions().list().isEmpty()) {
                // Regions are written only when at least one exists; without the key load never
                // calls restoreRegions.
                ListTag regionsTag = new ListTag();
                for (NationRegion region : nation.regions().list()) {
                    CompoundTag rTag = new CompoundTag();
                    rTag.putString("id", region.id().value().toString());
                    rTag.putString("name", region.name());
                    // Claims list.
                    ListTag claimsTag = new ListTag();
                    for (ClaimKey ck : region.claims()) {
                        CompoundTag cTag = new CompoundTag();
                        // Each claim keeps only dimension and chunk x/z, the three values
                        // ClaimKey.of receives in load.
                        cTag.putString("dim", ck.dimension());
                        cTag.putInt("x", ck.chunkX());
                        cTag.putInt("z", ck.chunkZ());
                        claimsTag.add(cTag);
                    }
                    rTag.put("claims", claimsTag);
                    // Delegates list.
                    ListTag delegatesTag = new ListTag();
                    for (UUID del : region.delegates()) {
                        delegatesTag.add(StringTag.valueOf(del.toString()));
                    }
                    // The delegates list is always written per region, possibly empty, so load
                    // never depends on its presence.
                    rTag.put("delegates", delegatesTag);
                    regionsTag.add(rTag);
                }
                entry.put("regions", regionsTag);
            }
            nationsTag.add(entry);
        }
        // put replaces any earlier "nations" entry in tag, so writing twice into one tag keeps
        // only the latest snapshot.
        tag.put("nations", nationsTag);
        return tag;
    }
}
