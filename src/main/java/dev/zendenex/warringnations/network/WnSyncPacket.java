/*
 * Serializes the whole game picture for one player into a byte array on the server, and parses
 * those bytes back into client state. Each packet has a viewer-specific header and roster, then a
 * nations block shared by every viewer, then the viewer's diplomacy, then a shared war and claims
 * block, and finally the viewer's invites, applications and config switches. decode must read
 * fields in exactly the order encode writes them. The nations block and the claims-ownership block
 * are cached in static fields. Callers must mark those caches dirty after state changes, and must
 * tick the claims rebuild so the cached claims block gets rebuilt across several calls.
 */
package dev.zendenex.warringnations.network;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationCustomRole;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationLogEntry;
import dev.zendenex.warringnations.nation.NationMember;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.nation.NationRoleId;
import dev.zendenex.warringnations.nation.NationTier;
import dev.zendenex.warringnations.war.CaptureProgress;
import dev.zendenex.warringnations.war.WarEndReason;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.WarRecord;
import dev.zendenex.warringnations.war.composable.ComposableWarState;
import dev.zendenex.warringnations.war.composable.ComposableWarTickService;

import java.util.Collection;
import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Full state sync, server → client. Carries this player's own nation view plus
 * the public nation, war and claim data.
 */
public final class WnSyncPacket {

    /**
     * Only static members are used, so no instance is ever created.
     */
    private WnSyncPacket() {}

    /**
     * Channel id under which the sync is both sent and received, so the sender and receiver
     * registrations must use this same value.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("warringnations", "sync");

    /** Recent nation-log entries included in each sync. */
    public static final int LOG_SYNC_LIMIT = 20;

    /** The composable wars' engines, whose live capture progress the sync carries. */
    private static java.util.function.Supplier<ComposableWarTickService> warEngines = () -> null;

    /**
     * Must run before any sync is built if capture bars should include engine progress, because
     * until then the supplier yields null and buildWarClaimsBlock skips the engines.
     */
    public static void register(java.util.function.Supplier<ComposableWarTickService> engines) {
        // Stored as a supplier and read at each build, so a later-created tick service is still
        // picked up.
        warEngines = engines;
        // The raw bytes are wrapped without copying, decoded in wire order, and the resulting
        // snapshot replaces the client state.
        WnNetworkIO.registerS2CReceiver(ID, bytes -> WnClientState.update(decode(
                new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.wrappedBuffer(bytes)))));
    }

    /**
     * Builds both shared blocks for this one player; the nations block may come from its cache,
     * while the war and claims block is rebuilt on each call.
     */
    public static void sendToPlayer(net.minecraft.server.level.ServerPlayer player, WnWorldState state) {
        // The player's own UUID picks the viewer-specific parts and the server supplies live
        // player names.
        WnNetworkIO.sendToPlayer(player, ID, encodeToBytes(player.getUUID(), player.getServer(), state));
    }

    /**
     * Broadcasts a customized sync to every viewer.
     * The shared public blocks are built once, and identical encodings are cached
     * so each {@link #encode} cost is paid at most once per distinct viewer context.
     */
    public static void broadcast(Collection<net.minecraft.server.level.ServerPlayer> players,
                                 net.minecraft.server.MinecraftServer server, WnWorldState state) {
        // Built once for the whole broadcast, either from the cache or rebuilt if it was marked
        // dirty.
        byte[] nationsBlock = buildNationsBlock(state);
        // Rebuilt once per broadcast rather than per player, since its content doesn't depend on
        // the viewer.
        byte[] warClaimsBlock = buildWarClaimsBlock(state);
        // Maps a viewer context key to the bytes already encoded for it, so viewers with the same
        // key share one array.
        java.util.Map<String, byte[]> byContext = new java.util.HashMap<>();
        for (net.minecraft.server.level.ServerPlayer player : players) {
            // Only the first player with a given key pays for encode; for example, two players
            // with no nation and no invites or applications both map to "x|i:|a:" and receive the
            // same bytes.
            byte[] packetBytes = byContext.computeIfAbsent(contextKey(player.getUUID(), state),
                    key -> encodeToBytes(player.getUUID(), server, state, nationsBlock, warClaimsBlock));
            WnNetworkIO.sendToPlayer(player, ID, packetBytes);
        }
    }

    /**
     * Encodes the sync body into a byte-array for one player
     * 
     * @param viewer the player the sync is built for
     * @param server server used to resolve online-player names
     * @param state  source of truth
     */
    static byte[] encodeToBytes(UUID viewer, net.minecraft.server.MinecraftServer server, WnWorldState state) {
        // Builds fresh shared blocks and delegates to the overload that takes them.
        return encodeToBytes(viewer, server, state, buildNationsBlock(state), buildWarClaimsBlock(state));
    }

    private static byte[] encodeToBytes(UUID viewer, net.minecraft.server.MinecraftServer server, WnWorldState state,
                                        byte[] nationsBlock, byte[] warClaimsBlock) {
        // An unpooled heap buffer is used, so no release is needed afterwards.
        net.minecraft.network.FriendlyByteBuf buf =
                new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        encode(buf, viewer, server, state, nationsBlock, warClaimsBlock);
        // Copies exactly the written bytes out, so the array length equals the encoded body size.
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }

    /**
     * Everything {@link #encode} serializes that differs between viewers
     */
    static String contextKey(UUID viewer, WnWorldState state) {
        // Invites and applications are sorted before joining, so the same set in a different list
        // order yields the same key.
        String invites = state.pendingInvites().invitesFor(viewer).stream()
                .map(id -> id.value().toString()).sorted().collect(java.util.stream.Collectors.joining(","));
        String applications = state.joinRequests().applicationsOf(viewer).stream()
                .map(id -> id.value().toString()).sorted().collect(java.util.stream.Collectors.joining(","));
        java.util.Optional<Nation> selfNation = state.nations().findByPlayer(viewer);
        if (selfNation.isPresent()) {
            // The viewer's rank is part of the key, so a promotion produces a new key and
            // therefore a new encoding.
            int selfRank = selfNation.get().rankOf(viewer);
            // For example, rank 2 in a nation with one pending invite gives
            // "n:<nation>:2|i:<invite>|a:" and the lists stay empty between the separators when
            // nothing is pending.
            return "n:" + selfNation.get().id().value() + ":" + selfRank + "|i:" + invites + "|a:" + applications;
        }
        // The "x" prefix keeps nationless viewers apart from any key that starts with "n:".
        return "x|i:" + invites + "|a:" + applications;
    }

    /** Writes the full sync body out into buf. Mirrors {@link #decode}. */
    static void encode(net.minecraft.network.FriendlyByteBuf buf, UUID viewer,
                       net.minecraft.server.MinecraftServer server, WnWorldState state) {
        // Public entry point used when no shared blocks were prepared in advance, so it builds
        // them here.
        encode(buf, viewer, server, state, buildNationsBlock(state), buildWarClaimsBlock(state));
    }

    private static void encode(net.minecraft.network.FriendlyByteBuf buf, UUID viewer,
                               net.minecraft.server.MinecraftServer server, WnWorldState state,
                               byte[] nationsBlock, byte[] warClaimsBlock) {
        // The viewer's nation, if any, drives the whole first section; every field below falls
        // back to an empty or default value when it is absent.
        java.util.Optional<Nation> mine = state.nations().findByPlayer(viewer);
        boolean hasNation = mine.isPresent();
        String myNationId = mine.map(n -> n.id().value().toString()).orElse("");
        String myNationName = mine.map(Nation::name).orElse("");
        boolean myLeader = mine.map(n -> n.isLeader(viewer)).orElse(false);
        java.util.Optional<NationCustomRole> myActiveRole = mine.flatMap(n -> n.customRoleOf(viewer));
        // A fixed default color is written when the viewer has no nation, so the field is always
        // present on the wire.
        int myColor = mine.map(n -> n.color().argb()).orElse(0xFF888888);
        buf.writeBoolean(hasNation);
        buf.writeUtf(myNationId);
        buf.writeUtf(myNationName);
        buf.writeBoolean(myLeader);
        // Presence flag first, so decode knows whether the role id, name and rank follow.
        buf.writeBoolean(myActiveRole.isPresent());
        if (myActiveRole.isPresent()) {
            buf.writeUUID(myActiveRole.get().id().value());
            buf.writeUtf(myActiveRole.get().name());
            // The rank is written only together with a role, and decode keeps its own placeholder
            // rank when the flag is false.
            buf.writeVarInt(mine.get().rankOf(viewer));
        }
        buf.writeVarInt(myColor);
        // Bit i is set when the viewer holds the permission at index i of values(), the same index
        // decode uses to rebuild the set, so the enum order must match on both sides.
        int myPermissionsMask = 0;
        if (mine.isPresent()) {
            NationPermission[] permissions = NationPermission.values();
            for (int i = 0; i < permissions.length; i++) {
                // For example, holding only the permissions at indexes 0 and 3 gives a mask of 1 |
                // 8 = 9.
                if (mine.get().can(viewer, permissions[i])) myPermissionsMask |= (1 << i);
            }
        }
        buf.writeVarInt(myPermissionsMask);
        buf.writeUtf(mine.map(Nation::motd).orElse(""));
        // At most LOG_SYNC_LIMIT entries are taken, and a nationless viewer gets an empty list,
        // which still writes a zero count.
        java.util.List<NationLogEntry> recentLogEntries =
                mine.map(n -> state.nationLog().recent(n.id(), LOG_SYNC_LIMIT)).orElse(java.util.List.of());
        buf.writeVarInt(recentLogEntries.size());
        for (NationLogEntry logEntry : recentLogEntries) {
            buf.writeLong(logEntry.timestamp());
            buf.writeUtf(logEntry.message());
        }
        java.util.List<UUID> myNationApplicantIds = java.util.List.of();
        // Applicants are sent only to viewers who may manage them; everyone else gets a zero
        // count.
        if (mine.isPresent() && mine.get().can(viewer, NationPermission.MANAGE_APPLICANTS)) {
            myNationApplicantIds = new java.util.ArrayList<>(
                    state.joinRequests().applicants(mine.get().id()));
            // Sorted case-insensitively by cached name; applicants with no cached name sort by the
            // empty string and so come first.
            myNationApplicantIds.sort(java.util.Comparator.comparing(
                    id -> state.playerNames().get(id).orElse(""), String.CASE_INSENSITIVE_ORDER));
        }
        buf.writeVarInt(myNationApplicantIds.size());
        for (UUID applicantId : myNationApplicantIds) {
            buf.writeUUID(applicantId);
            // Live from the server roster when the applicant is online,
            // last-known cache otherwise, short UUID as a floor.
            net.minecraft.server.level.ServerPlayer onlineApplicant =
                    server != null ? server.getPlayerList().getPlayer(applicantId) : null;
            // The fallback is the first eight characters of the UUID string, its first hex group,
            // when neither a live name nor a cached name exists.
            buf.writeUtf(onlineApplicant != null ? onlineApplicant.getName().getString()
                    : state.playerNames().get(applicantId).orElse(applicantId.toString().substring(0, 8)));
        }
        // Kept separately as a nullable value so the sort and loop lambdas below can test it
        // directly.
        Nation myNation = mine.orElse(null);
        java.util.List<NationMember> roster = new java.util.ArrayList<>(
                mine.map(Nation::members).orElse(java.util.List.of()));
        // Order by rank, alphabetical within one rank.
        roster.sort(java.util.Comparator
                .comparingInt((NationMember m) -> myNation == null ? 0 : myNation.rankOf(m.playerId()))
                .thenComparing(m -> state.playerNames().get(m.playerId()).orElse(""),
                        String.CASE_INSENSITIVE_ORDER));
        buf.writeVarInt(roster.size());
        for (NationMember member : roster) {
            buf.writeUUID(member.playerId());
            // Live from the server roster when online, last-known cache otherwise, short UUID as a floor.
            net.minecraft.server.level.ServerPlayer onlineMember =
                    server != null ? server.getPlayerList().getPlayer(member.playerId()) : null;
            buf.writeUtf(onlineMember != null ? onlineMember.getName().getString()
                    : state.playerNames().get(member.playerId()).orElse(member.playerId().toString().substring(0, 8)));
            // Leaders get no role fields on the wire; decode reads the role id, name and rank only
            // when this flag is false.
            boolean leaderFlag = myNation != null && myNation.isLeader(member.playerId());
            buf.writeBoolean(leaderFlag);
            if (!leaderFlag) {
                // Reached only for members of the viewer's own nation, which exists whenever the
                // roster is non-empty.
                NationCustomRole role = myNation.customRoleOf(member.playerId()).orElse(null);
                // Prefers the custom role's id and falls back to the id stored on the member
                // record.
                NationRoleId roleId = role != null ? role.id() : member.roleId();
                buf.writeUUID(roleId != null ? roleId.value() : new UUID(0L, 0L));
                buf.writeUtf(role != null ? role.name() : "Unknown");
                // Members without a resolved role, or whose role has no rank, get
                // Integer.MAX_VALUE so they sort after every ranked role on the client; as a
                // VarInt it takes five bytes.
                buf.writeVarInt(role != null
                        ? myNation.roles().rankOf(roleId).orElse(Integer.MAX_VALUE)
                        : Integer.MAX_VALUE);
            }
            buf.writeLong(member.joinedAt());
        }
        // Inserted as raw bytes with no length prefix, so decode parses the nations block inline
        // at exactly this point.
        buf.writeBytes(nationsBlock);
        // Relations + diplomatic requests involving my nation.
        java.util.List<Nation> nations = new java.util.ArrayList<>(state.nations().all());
        NationId myNationIdValue = mine.map(Nation::id).orElse(null);
        java.util.List<UUID> otherIds = new java.util.ArrayList<>();
        java.util.List<String> otherRels = new java.util.ArrayList<>();
        java.util.ArrayList<UUID> pendingOutIds = new java.util.ArrayList<>();
        java.util.ArrayList<UUID> pendingInIds = new java.util.ArrayList<>();
        // A nationless viewer writes four empty lists, keeping the layout fixed.
        if (myNationIdValue != null) {
            for (Nation other : nations) {
                // Skips the viewer's own nation, so no relation of a nation with itself is ever
                // sent.
                if (other.id().equals(myNationIdValue)) continue;
                RelationState relation = state.diplomacy().relation(myNationIdValue, other.id());
                // Only non-neutral relations are sent, which keeps the two parallel lists short.
                if (relation != RelationState.NEUTRAL) {
                    otherIds.add(other.id().value());
                    otherRels.add(relation.name());
                }
            }
            state.diplomacy().pendingOutgoing(myNationIdValue).forEach(target -> pendingOutIds.add(target.value()));
            state.diplomacy().pendingIncoming(myNationIdValue).forEach(target -> pendingInIds.add(target.value()));
        }
        // The ids and relation names are parallel lists of equal length; decode zips them back
        // together by index.
        writeUUIDList(buf, otherIds);
        writeStringList(buf, otherRels);
        writeUUIDList(buf, pendingOutIds);
        writeUUIDList(buf, pendingInIds);
        // Non-aggression pacts: active partners and pending request directions.
        java.util.ArrayList<UUID> pactPartnerIds = new java.util.ArrayList<>();
        java.util.ArrayList<UUID> pactOutIds = new java.util.ArrayList<>();
        java.util.ArrayList<UUID> pactInIds = new java.util.ArrayList<>();
        // Pact lists stay empty for a nationless viewer, but their three count prefixes are still
        // written.
        if (myNationIdValue != null) {
            state.nonAggressionPacts().activePactsOf(myNationIdValue)
                    .forEach(partner -> pactPartnerIds.add(partner.value()));
            state.nonAggressionPacts().outgoingRequests(myNationIdValue)
                    .forEach(target -> pactOutIds.add(target.value()));
            state.nonAggressionPacts().incomingRequests(myNationIdValue)
                    .forEach(target -> pactInIds.add(target.value()));
        }
        writeUUIDList(buf, pactPartnerIds);
        writeUUIDList(buf, pactOutIds);
        writeUUIDList(buf, pactInIds);
        // Alliance bloc: name, size, whether my nation is the founder, and pending
        // invites directed at my nation.
        String myBlocName = "";
        int myBlocSize = 0;
        boolean myFounder = false;
        int incomingBlocInvites = 0;
        if (myNationIdValue != null) {
            java.util.Optional<dev.zendenex.warringnations.diplomacy.AllianceBloc> myBloc =
                    state.allianceBlocs().blocOf(myNationIdValue);
            if (myBloc.isPresent()) {
                myBlocName = myBloc.get().name();
                myBlocSize = myBloc.get().members().size();
                // Founder is true only when the bloc's founder id equals the viewer's nation id.
                myFounder = myBloc.get().founder().equals(myNationIdValue);
            }
            // Only the count of pending bloc invites is sent, not who sent them.
            incomingBlocInvites = state.allianceBlocs().incomingInvites(myNationIdValue).size();
        }
        buf.writeUtf(myBlocName);
        buf.writeVarInt(myBlocSize);
        buf.writeBoolean(myFounder);
        buf.writeVarInt(incomingBlocInvites);
        // Placed after the bloc fields, so decode reads wars, claims, captures and history at this
        // point.
        buf.writeBytes(warClaimsBlock);
        // Pending invites addressed to this player.
        java.util.List<NationId> myInvites = state.pendingInvites().invitesFor(viewer);
        buf.writeVarInt(myInvites.size());
        for (NationId inviteNationId : myInvites) {
            buf.writeUUID(inviteNationId.value());
            // If the inviting nation no longer exists, the placeholder name "a nation" is sent so
            // the entry still decodes.
            buf.writeUtf(state.nations().findById(inviteNationId).map(Nation::name).orElse("a nation"));
        }
        // Pending applications this player has open.
        java.util.List<NationId> myApplications = state.joinRequests().applicationsOf(viewer);
        // Only the target nation ids are sent; the client has the names from the nations block.
        buf.writeVarInt(myApplications.size());
        for (NationId applicationNationId : myApplications) {
            buf.writeUUID(applicationNationId.value());
        }
        // Server-authoritative client config.
        buf.writeBoolean(state.config().nationCapesEnabled());
        buf.writeBoolean(state.config().nationCapesWarOnly());
        buf.writeBoolean(state.config().commandNamespacePrefixEnabled());
    }

    // Cached nation's block bytes
    private static byte[] cachedNationsBlock = null;
    
    // Flag that we have to rebuild on next broadcast
    private static boolean nationsBlockDirty = true;

    /** Mark the nations-block cache dirty so the next broadcast rebuilds it. Which MUST be called any time server state which appears in this block changes. */
    public static void markNationsBlockDirty() {
        // Only sets a flag; the actual rebuild happens lazily on the next build.
        nationsBlockDirty = true;
    }

    /**
     * Cached serialized bytes of the nations block, rebuilt only after
     * {@link #markNationsBlockDirty()}.
     */
    private static byte[] buildNationsBlock(WnWorldState state) {
        // Served from cache only when both clean and present, so a reset cache is rebuilt even if
        // the flag is clear.
        if (!nationsBlockDirty && cachedNationsBlock != null) return cachedNationsBlock;
        byte[] block = buildNationsBlockUncached(state);
        cachedNationsBlock = block;
        // Cleared after storing, so a mark made during later state changes triggers exactly one
        // rebuild on the next build.
        nationsBlockDirty = false;
        return block;
    }

    /** Tests only: resets the nations-block cache. */
    static void resetNationsBlockCacheForTests() {
        // Clears both fields so the next build reserializes from scratch.
        cachedNationsBlock = null;
        nationsBlockDirty = true;
    }

    /**
     * Event families (the classes enclosing the event types) whose events cannot
     * change the nations block.
     */
    private static final java.util.Set<Class<?>> NATIONS_BLOCK_IRRELEVANT_FAMILIES = java.util.Set.of(
            dev.zendenex.warringnations.diplomacy.DiplomacyEvents.class,
            dev.zendenex.warringnations.diplomacy.NonAggressionPactEvents.class,
            dev.zendenex.warringnations.diplomacy.AllianceBlocEvents.class,
            dev.zendenex.warringnations.nation.InviteEvents.class,
            dev.zendenex.warringnations.nation.JoinRequestEvents.class,
            dev.zendenex.warringnations.nation.NationChatMuteEvents.class,
            dev.zendenex.warringnations.nation.CapitalEvents.class,
            dev.zendenex.warringnations.bet.WarBetEvents.class,
            dev.zendenex.warringnations.bounty.BountyEvents.class,
            dev.zendenex.warringnations.koth.KothEvents.class,
            dev.zendenex.warringnations.war.composable.ComposableWarEvents.class,
            dev.zendenex.warringnations.war.composable.ongoing.OngoingConditionEvents.class,
            dev.zendenex.warringnations.village.VillageEvents.class,
            dev.zendenex.warringnations.war.CaptureEvents.class,
            dev.zendenex.warringnations.season.SeasonEvents.class);

    /** Whether {@code event}'s family cannot change the nations block (see {@link #NATIONS_BLOCK_IRRELEVANT_FAMILIES}). */
    public static boolean nationsBlockIrrelevant(dev.zendenex.warringnations.api.DomainEvent event) {
        // Looks up the enclosing class of the event's concrete class, so a match depends on the
        // event type being declared inside one of the listed families.
        return NATIONS_BLOCK_IRRELEVANT_FAMILIES.contains(event.getClass().getEnclosingClass());
    }

    /**
     * Serializes the nations block: every nation's public data and roles, followed by
     * the player-to-nation membership table.
     * 
     * <p>Rebuilt from live state on every call 
     */
    private static byte[] buildNationsBlockUncached(WnWorldState state) {
        net.minecraft.network.FriendlyByteBuf buf =
                new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        // Copied into a list so the count written next and the loops below see the same nations in
        // the same order.
        java.util.List<Nation> nations = new java.util.ArrayList<>(state.nations().all());
        buf.writeVarInt(nations.size());
        // Per-nation shared data.
        for (Nation nation : nations) {
            buf.writeUUID(nation.id().value());
            buf.writeUtf(nation.name());
            // The member count sent here must equal the size of the members list, because the
            // membership table below relies on the same sum.
            buf.writeVarInt(nation.memberCount());
            buf.writeVarInt(state.claims().claimCountFor(nation.id()));
            buf.writeVarInt(nation.color().argb());
            buf.writeUtf(nation.description());
            boolean hasHome = nation.home().isPresent();
            buf.writeBoolean(hasHome);
            // Home coordinates and dimension are always written, as zeros and an empty string when
            // there is no home, because decode reads them unconditionally.
            buf.writeVarInt(hasHome ? nation.home().get().chunkX() : 0);
            buf.writeVarInt(hasHome ? nation.home().get().chunkZ() : 0);
            buf.writeUtf(hasHome ? nation.home().get().dimension() : "");
            // Sent as an ordinal; decode wraps it with floorMod into the tier range.
            buf.writeVarInt(nation.tier().ordinal());
            buf.writeVarInt(nation.claimCap(state.config()));
            buf.writeVarInt(nation.warsWon());
            buf.writeVarInt(nation.warsLost());
            buf.writeUtf(nation.joinPolicy().name());
            buf.writeVarInt(nation.xp());
            buf.writeLong(nation.createdAt());
            java.util.List<NationCustomRole> roles = nation.roles().list();
            buf.writeVarInt(roles.size());
            for (NationCustomRole role : roles) {
                buf.writeUUID(role.id().value());
                buf.writeUtf(role.name());
                // Each permission sets the bit at its ordinal, matching the bit layout decode uses
                // for role permissions.
                int permissionBits = 0;
                for (NationPermission permission : role.permissions()) {
                    permissionBits |= (1 << permission.ordinal());
                }
                buf.writeVarInt(permissionBits);
                buf.writeVarInt(role.color());
                buf.writeBoolean(role.supreme());
                // Presence flag for the optional parent role id, so decode knows whether a UUID
                // follows.
                buf.writeBoolean(role.parentRoleId() != null);
                if (role.parentRoleId() != null) buf.writeUUID(role.parentRoleId().value());
            }
            buf.writeBoolean(nation.allowAllyBuild());
            buf.writeBoolean(nation.warVoteRequired());
            buf.writeBoolean(state.pvpOptOuts().isNationOptedOut(nation.id()));
            // The custom banner pixels, or absent when the nation has none.
            int[] flag = nation.customBanner();
            buf.writeBoolean(flag != null);
            // No length is written, because decode reads exactly 512 pixel ints whenever the flag
            // is true.
            if (flag != null) for (int argb : flag) buf.writeInt(argb);
            buf.writeUtf(nation.tag());
            buf.writeUtf(nation.leaderRoleNameRaw());
        }
        // The table length is the sum of member counts, written before the pairs so decode can
        // size its map.
        int memberTotal = 0;
        for (Nation nation : nations) memberTotal += nation.memberCount();
        buf.writeVarInt(memberTotal);
        for (Nation nation : nations) {
            for (NationMember member : nation.members()) {
                // Each pair is player id then nation id, matching the key-then-value reads in
                // decode.
                buf.writeUUID(member.playerId());
                buf.writeUUID(nation.id().value());
            }
        }
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    /**
     * Last published claims-ownership bytes; readers keep getting this copy while a rebuild is in
     * progress.
     */
    private static byte[] cachedClaimsOwnershipBlock = null;
    /**
     * Starts true so the first tick or first read builds the block.
     */
    private static boolean claimsOwnershipDirty = true;

    /**
     * An in-flight rebuild from a dirty mark, advanced a bounded slice per call
     * so a large claim table is not walked in a single tick.
     */
    private static java.util.List<ClaimKey> rebuildKeys = null;
    /**
     * Position in rebuildKeys where the next slice resumes.
     */
    private static int rebuildKeyIndex = 0;
    /**
     * Dimensions in order of first appearance; an entry's dimension is written as an index into
     * this list.
     */
    private static java.util.List<String> rebuildDims = null;
    /**
     * Reverse lookup from dimension name to its index in rebuildDims.
     */
    private static java.util.Map<String, Integer> rebuildDimIndex = null;
    /**
     * Holds the entry bytes written so far during an in-flight rebuild.
     */
    private static net.minecraft.network.FriendlyByteBuf rebuildEntriesBuf = null;
    /**
     * Counts only entries actually written, which can be fewer than the keys when claims vanish
     * mid-rebuild.
     */
    private static int rebuildEntriesWritten = 0;
    /** Set when another mark lands mid-rebuild: the result so far is stale. */
    private static boolean rebuildDirtyAgain = false;

    /** Bounded work per tick. */
    private static final int REBUILD_ENTRIES_PER_TICK = 12_000;

    /**
     * Mark the claims block dirty so the next rebuild tick reserializes it.
     * During an in-flight rebuild the mark is deferred, and another rebuild
     * is started once that one finishes.
     */
    public static void markClaimsOwnershipDirty() {
        // A non-null key list means a rebuild is in flight; the mark is deferred so the partly
        // built result is not thrown away.
        if (rebuildKeys != null) {
            rebuildDirtyAgain = true;
        } else {
            // With no rebuild running, the next tick starts a fresh one.
            claimsOwnershipDirty = true;
        }
    }

    /**
     * Advances a pending claims-ownership rebuild by one bounded slice; a no-op
     * when nothing is dirty and none is in flight.
     */
    public static void tickClaimsOwnershipRebuild(WnWorldState state) {
        if (rebuildKeys == null) {
            // Nothing to do when clean and idle, so the periodic call costs almost nothing.
            if (!claimsOwnershipDirty) return;
            // The key set is taken once at the start; claims added after this point are picked up
            // only by a later rebuild.
            rebuildKeys = new java.util.ArrayList<>(state.claims().snapshot().keySet());
            rebuildDims = new java.util.ArrayList<>();
            rebuildDimIndex = new java.util.HashMap<>();
            for (ClaimKey key : rebuildKeys) {
                // putIfAbsent returns null only on a dimension's first sighting, and that is when
                // it gets the next index; for example keys in A, B, A give dims [A, B] with
                // indexes 0 and 1.
                if (rebuildDimIndex.putIfAbsent(key.dimension(), rebuildDims.size()) == null) {
                    rebuildDims.add(key.dimension());
                }
            }
            rebuildKeyIndex = 0;
            rebuildEntriesBuf = new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
            rebuildEntriesWritten = 0;
        }
        int budget = REBUILD_ENTRIES_PER_TICK;
        // At most REBUILD_ENTRIES_PER_TICK keys are visited per call; for example 30,000 keys take
        // three calls, with 12,000, 12,000 and 6,000 keys.
        while (budget-- > 0 && rebuildKeyIndex < rebuildKeys.size()) {
            ClaimKey key = rebuildKeys.get(rebuildKeyIndex++);
            // Ownership is re-read live, because the state may have changed since the key snapshot
            // was taken.
            java.util.Optional<NationId> owner = state.claims().owner(key);
            // Skipped keys are not counted, so the entry count in the header still matches the
            // bytes written.
            if (owner.isEmpty()) continue; // vanished while paused
            rebuildEntriesBuf.writeVarInt(rebuildDimIndex.get(key.dimension()));
            rebuildEntriesBuf.writeVarInt(key.chunkX());
            rebuildEntriesBuf.writeVarInt(key.chunkZ());
            rebuildEntriesBuf.writeUUID(owner.get().value());
            rebuildEntriesWritten++;
        }
        // Returns with the rebuild still in flight; the previously published block stays in use.
        if (rebuildKeyIndex < rebuildKeys.size()) return;
        // Done: assemble the block and publish it in one go.
        net.minecraft.network.FriendlyByteBuf buf =
                new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        // Final layout is the dimension table, then the entry count, then the entries, which is
        // the order decode reads them in.
        buf.writeVarInt(rebuildDims.size());
        for (String dimension : rebuildDims) buf.writeUtf(dimension);
        buf.writeVarInt(rebuildEntriesWritten);
        byte[] entries = new byte[rebuildEntriesBuf.readableBytes()];
        rebuildEntriesBuf.readBytes(entries);
        buf.writeBytes(entries);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        // Published in one assignment, so readers see either the old block or the complete new
        // one.
        cachedClaimsOwnershipBlock = bytes;
        // Clearing the key list marks the rebuild as finished for markClaimsOwnershipDirty and the
        // completion loop.
        rebuildKeys = null;
        rebuildKeyIndex = 0;
        rebuildDims = null;
        rebuildDimIndex = null;
        rebuildEntriesBuf = null;
        if (rebuildDirtyAgain) {
            // A mark landed mid-rebuild: schedule another rebuild.
            rebuildDirtyAgain = false;
            // Leaves the cache dirty, so the next tick starts a new rebuild that includes the
            // changes from the deferred mark.
            claimsOwnershipDirty = true;
        } else {
            claimsOwnershipDirty = false;
        }
    }

    /** The last published claims block; built in full right away if none has been published yet. */
    private static byte[] claimsOwnershipBlock(WnWorldState state) {
        // Only the very first read blocks on a full rebuild; later reads return the last published
        // bytes even while dirty.
        if (cachedClaimsOwnershipBlock == null) {
            // Nothing published yet: build in full now.
            tickClaimsOwnershipRebuildToCompletion(state);
        }
        return cachedClaimsOwnershipBlock;
    }

    private static void tickClaimsOwnershipRebuildToCompletion(WnWorldState state) {
        // Forces a pass even if the cache was clean; if a rebuild is already in flight, that one
        // is finished instead.
        claimsOwnershipDirty = true;
        do {
            // Repeats bounded slices until the key list is cleared, which happens after the last
            // slice publishes.
            tickClaimsOwnershipRebuild(state);
        } while (rebuildKeys != null);
    }

    /** Tests only: resets the claims-ownership cache and any in-flight rebuild. */
    static void resetClaimsOwnershipCacheForTests() {
        // Also clears every in-flight rebuild field, so a test can start from a state with nothing
        // published.
        cachedClaimsOwnershipBlock = null;
        claimsOwnershipDirty = true;
        rebuildKeys = null;
        rebuildKeyIndex = 0;
        rebuildDims = null;
        rebuildDimIndex = null;
        rebuildEntriesBuf = null;
        rebuildEntriesWritten = 0;
        rebuildDirtyAgain = false;
    }

    /** Tests only: whether a rebuild is currently mid-flight. */
    static boolean claimsOwnershipRebuildInProgressForTests() {
        return rebuildKeys != null;
    }

    /**
     * Serializes the war/claim block: active wars (with scores), the claims-ownership
     * block, live capture progress and recent war history.
     */
    private static byte[] buildWarClaimsBlock(WnWorldState state) {
        net.minecraft.network.FriendlyByteBuf buf =
                new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer());
        // Copied once so the war count and the capture loop below use the same wars.
        java.util.List<ComposableWarState> wars = new java.util.ArrayList<>(state.composableWars().allActive());
        buf.writeVarInt(wars.size());
        // Per-war identity, phase/timer, score, war type and the objectives engine's sites.
        for (ComposableWarState war : wars) {
            buf.writeUUID(war.id().value());
            buf.writeUUID(war.attacker().value());
            buf.writeUUID(war.defender().value());
            // A missing nation is shown as "?" so the war still decodes.
            buf.writeUtf(state.nations().findById(war.attacker()).map(Nation::name).orElse("?"));
            buf.writeUtf(state.nations().findById(war.defender()).map(Nation::name).orElse("?"));
            buf.writeUtf(war.phase().name());
            buf.writeVarInt(war.ticksElapsed());
            buf.writeVarInt(war.score().attackerScore());
            buf.writeVarInt(war.score().defenderScore());
            buf.writeUtf(war.warTypeId());
            buf.writeBoolean(war.hasPendingOffer());
            // When the API is not available, no sites are sent; objectives without a site chunk
            // are filtered out because only located sites can be written.
            java.util.List<dev.zendenex.warringnations.api.ObjectiveProgressView> sites = dev.zendenex.warringnations.api.WnApi.get()
                    .map(api -> api.objectiveProgressOf(war.id().value())).orElse(java.util.List.of())
                    .stream().filter(objective -> objective.siteChunk() != null).toList();
            buf.writeVarInt(sites.size());
            for (dev.zendenex.warringnations.api.ObjectiveProgressView site : sites) {
                buf.writeUtf(site.siteChunk().dimension());
                buf.writeVarInt(site.siteChunk().chunkX());
                buf.writeVarInt(site.siteChunk().chunkZ());
                // The holder, the defender until the site is taken.
                buf.writeUUID(site.holder() != null ? site.holder() : war.defender().value());
            }
        }
        // Inserts the cached claims bytes with no length prefix; on first use this runs a full
        // rebuild.
        buf.writeBytes(claimsOwnershipBlock(state));
        // Live capture contest progress, for the capture bars: the store's and the composable engines' own
        java.util.Map<ClaimKey, CaptureProgress> captures = new java.util.HashMap<>(state.captures().snapshot());
        ComposableWarTickService engines = warEngines.get();
        // When no engines are available an empty list is iterated, so the engine calls inside are
        // never reached.
        for (ComposableWarState war : engines == null ? java.util.List.<ComposableWarState>of() : wars) {
            java.util.Map<String, Double> vars = engines.variablesFor(war.id());
            // Wars whose type id is not found add no engine progress.
            state.warTypes().find(war.warTypeId()).ifPresent(type -> {
                // Engine progress replaces any store entry for the same chunk, since both use the
                // chunk key in one map.
                engines.chunkCaptureEngineFor(war.id()).ifPresent(engine -> engine.progressSnapshot().forEach((chunk, ticks) ->
                        captures.put(chunk, new CaptureProgress(war.attacker(), ticks,
                                Math.max(1, (int) Math.round(type.formula("captureTicksBase", 200.0, vars)))))));
                engines.conquestEngineFor(war.id()).ifPresent(engine -> engine.progressSnapshot().forEach((chunk, ticks) ->
                        captures.put(chunk, new CaptureProgress(war.attacker(), ticks,
                                Math.max(1, (int) Math.round(type.formula("conquestCaptureTicksBase", 200.0, vars)))))));
            });
        }
        buf.writeVarInt(captures.size());
        for (java.util.Map.Entry<ClaimKey, CaptureProgress> capture : captures.entrySet()) {
            buf.writeUtf(capture.getKey().dimension());
            buf.writeVarInt(capture.getKey().chunkX());
            buf.writeVarInt(capture.getKey().chunkZ());
            buf.writeUUID(capture.getValue().capturer().value());
            // The float written is whatever fraction() gives for the progress object built above.
            buf.writeFloat(capture.getValue().fraction());
        }
        // Recent war history for the client log
        java.util.List<WarRecord> history = state.warHistory().recent(state.warHistory().maxEntries());
        buf.writeVarInt(history.size());
        for (WarRecord record : history) {
            buf.writeUUID(record.warId().value());
            buf.writeUUID(record.attacker().value());
            buf.writeUtf(record.attackerName());
            buf.writeUUID(record.defender().value());
            buf.writeUtf(record.defenderName());
            // Winner and loser are optional, each with a presence flag so draws or unresolved ends
            // decode.
            boolean hasWinner = record.winner() != null;
            buf.writeBoolean(hasWinner);
            if (hasWinner) buf.writeUUID(record.winner().value());
            boolean hasLoser = record.loser() != null;
            buf.writeBoolean(hasLoser);
            if (hasLoser) buf.writeUUID(record.loser().value());
            buf.writeUtf(record.warTypeId());
            buf.writeUtf(record.reason().name());
            buf.writeVarInt(record.chunksAnnexed());
            buf.writeLong(record.endedAt());
        }
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    /**
     * Reads fields in the exact order encode writes them; any mismatch shifts every later field
     * and corrupts the snapshot.
     */
    public static WnClientState decode(net.minecraft.network.FriendlyByteBuf buf) {
        // Decode my own nation header + member roster + the public Nation block.
        boolean hasNation = buf.readBoolean();
        String myNationId = buf.readUtf();
        String myNationName = buf.readUtf();
        boolean myLeader = buf.readBoolean();
        boolean hasMyRole = buf.readBoolean();
        UUID myRoleId = null;
        String myRoleName = "";
        // -2 stays as the rank when the packet carries no role for the viewer.
        int myRoleRank = -2;
        if (hasMyRole) {
            myRoleId = buf.readUUID();
            myRoleName = buf.readUtf();
            myRoleRank = buf.readVarInt();
        }
        int myColor = buf.readVarInt();
        int permissionBits = buf.readVarInt();
        String myMotd = buf.readUtf();
        int logCount = buf.readVarInt();
        java.util.List<NationLogEntry> myLogEntries = new java.util.ArrayList<>(logCount);
        for (int i = 0; i < logCount; i++) {
            long timestamp = buf.readLong();
            String message = buf.readUtf();
            myLogEntries.add(new NationLogEntry(timestamp, message));
        }
        int applicantCount = buf.readVarInt();
        java.util.List<WnClientState.ApplicantEntry> myNationApplicants =
                new java.util.ArrayList<>(applicantCount);
        for (int i = 0; i < applicantCount; i++) {
            UUID applicantId = buf.readUUID();
            String applicantName = buf.readUtf();
            myNationApplicants.add(new WnClientState.ApplicantEntry(applicantId, applicantName));
        }
        // The encoder writes an empty id for a nationless viewer, so empty becomes null here.
        UUID myId = myNationId.isEmpty() ? null : UUID.fromString(myNationId);
        EnumSet<NationPermission> permissions = EnumSet.noneOf(NationPermission.class);
        NationPermission[] allPermissions = NationPermission.values();
        for (int i = 0; i < allPermissions.length; i++) {
            // Rebuilds the permission set with bit i mapped to the permission at index i of
            // values(), mirroring the encoder.
            if ((permissionBits & (1 << i)) != 0) permissions.add(allPermissions[i]);
        }

        int memberCount = buf.readVarInt();
        java.util.List<WnClientState.MemberEntry> members = new java.util.ArrayList<>(memberCount);
        for (int i = 0; i < memberCount; i++) {
            UUID pid = buf.readUUID();
            String name = buf.readUtf();
            boolean isLeader = buf.readBoolean();
            UUID roleId = null;
            String roleName = "";
            // Leaders keep the -2 rank and a null role id because the encoder writes no role
            // fields for them.
            int roleRank = -2;
            if (!isLeader) {
                roleId = buf.readUUID();
                roleName = buf.readUtf();
                roleRank = buf.readVarInt();
            }
            long joinedAt = buf.readLong();
            members.add(new WnClientState.MemberEntry(pid, name, isLeader, roleId, roleName, roleRank, joinedAt));
        }

        int nationCount = buf.readVarInt();
        java.util.List<WnClientState.NationEntry> nations = new java.util.ArrayList<>(nationCount);
        for (int i = 0; i < nationCount; i++) {
            UUID id = buf.readUUID();
            String name = buf.readUtf();
            int nMembers = buf.readVarInt();
            int claimCount = buf.readVarInt();
            int color = buf.readVarInt();
            String description = buf.readUtf();
            boolean hasHome = buf.readBoolean();
            // Read unconditionally because the encoder always writes these fields, with zeros when
            // there is no home.
            int homeChunkX = buf.readVarInt();
            int homeChunkZ = buf.readVarInt();
            String homeDimension = buf.readUtf();
            // Floored so an out-of-range ordinal still decodes to a valid tier.
            NationTier tier = NationTier.values()[Math.floorMod(buf.readVarInt(), NationTier.values().length)];
            int claimCap = buf.readVarInt();
            int warsWon = buf.readVarInt();
            int warsLost = buf.readVarInt();
            String joinPolicy = buf.readUtf();
            int xp = buf.readVarInt();
            long createdAt = buf.readLong();
            int roleTemplateCount = buf.readVarInt();
            java.util.List<WnClientState.RoleEntry> roleTemplates =
                    new java.util.ArrayList<>(roleTemplateCount);
            NationPermission[] permissionValues = NationPermission.values();
            for (int j = 0; j < roleTemplateCount; j++) {
                UUID roleId = buf.readUUID();
                String roleName = buf.readUtf();
                int roleBits = buf.readVarInt();
                EnumSet<NationPermission> rolePermissions = EnumSet.noneOf(NationPermission.class);
                for (int bit = 0; bit < permissionValues.length; bit++) {
                    if ((roleBits & (1 << bit)) != 0) rolePermissions.add(permissionValues[bit]);
                }
                int roleColor = buf.readVarInt();
                boolean roleSupreme = buf.readBoolean();
                // The parent role id is read only when its presence flag is true.
                UUID roleParentId = buf.readBoolean() ? buf.readUUID() : null;
                roleTemplates.add(new WnClientState.RoleEntry(roleId, roleName, rolePermissions, roleColor, roleParentId, roleSupreme));
            }
            boolean allowAllyBuild = buf.readBoolean();
            boolean warVoteRequired = buf.readBoolean();
            boolean pvpOptOut = buf.readBoolean();
            boolean hasBanner = buf.readBoolean();
            int[] customBanner = null;
            if (hasBanner) {
                // Always exactly 512 pixels, matching the count the encoder must write when the
                // flag is set.
                customBanner = new int[512];
                for (int px = 0; px < 512; px++) customBanner[px] = buf.readInt();
            }
            String tag = buf.readUtf();
            String leaderLabel = buf.readUtf();
            nations.add(new WnClientState.NationEntry(id, name, nMembers, claimCount, color,
                    description, homeChunkX, homeChunkZ,
                    homeDimension, hasHome, tier, claimCap, warsWon, warsLost, joinPolicy, xp, createdAt,
                    roleTemplates, allowAllyBuild, warVoteRequired, pvpOptOut, customBanner, tag, leaderLabel));
        }

        int memberNationCount = buf.readVarInt();
        java.util.Map<UUID, UUID> memberNationByPlayer = new java.util.HashMap<>(memberNationCount);
        for (int i = 0; i < memberNationCount; i++) {
            // Java evaluates arguments left to right, so the first UUID read is the player and the
            // second is the nation.
            memberNationByPlayer.put(buf.readUUID(), buf.readUUID());
        }

        java.util.List<UUID> otherNationIds = readUUIDList(buf);
        java.util.List<String> otherRelations = readStringList(buf);
        java.util.List<UUID> pendingOutgoingTargets = readUUIDList(buf);
        java.util.List<UUID> pendingIncomingSources = readUUIDList(buf);
        java.util.List<WnClientState.RelationEntry> relations = new java.util.ArrayList<>();
        for (int i = 0; i < otherNationIds.size(); i++) {
            // Enum.valueOf throws IllegalArgumentException for a name this client's enum lacks.
            relations.add(new WnClientState.RelationEntry(otherNationIds.get(i), RelationState.valueOf(otherRelations.get(i))));
        }

        java.util.List<UUID> pactPartners = readUUIDList(buf);
        java.util.List<UUID> pactRequestsOutTargets = readUUIDList(buf);
        java.util.List<UUID> pactRequestsInSources = readUUIDList(buf);
        String myBlocName = buf.readUtf();
        int myBlocSize = buf.readVarInt();
        boolean myBlocFounder = buf.readBoolean();
        int incomingBlocInvites = buf.readVarInt();
        int warCount = buf.readVarInt();
        java.util.List<WnClientState.WarEntry> wars = new java.util.ArrayList<>(warCount);
        for (int i = 0; i < warCount; i++) {
            UUID warId = buf.readUUID();
            UUID attackerId = buf.readUUID();
            UUID defenderId = buf.readUUID();
            String attackerName = buf.readUtf();
            String defenderName = buf.readUtf();
            String phase = buf.readUtf();
            int ticksElapsed = buf.readVarInt();
            int attackerScore = buf.readVarInt();
            int defenderScore = buf.readVarInt();
            String warTypeId = buf.readUtf();
            boolean hasPendingOffer = buf.readBoolean();
            int objectiveCount = buf.readVarInt();
            java.util.List<WnClientState.ObjectiveEntry> objectives =
                    new java.util.ArrayList<>(objectiveCount);
            for (int j = 0; j < objectiveCount; j++) {
                String name = buf.readUtf();
                int chunkX = buf.readVarInt();
                int chunkZ = buf.readVarInt();
                UUID capturerId = buf.readUUID();
                objectives.add(new WnClientState.ObjectiveEntry(name, chunkX, chunkZ, capturerId));
            }
            wars.add(new WnClientState.WarEntry(warId, attackerId, defenderId, attackerName, defenderName, phase, ticksElapsed, attackerScore, defenderScore, warTypeId, hasPendingOffer, objectives));
        }
        // Start of the claims-ownership block: the dimension table, then indexed entries.
        int dimCount = buf.readVarInt();
        java.util.List<String> dimNames = new java.util.ArrayList<>(dimCount);
        for (int i = 0; i < dimCount; i++) dimNames.add(buf.readUtf());
        // Claim ownership, keyed "dimension:x:z".
        int entryCount = buf.readVarInt();
        java.util.Map<String, UUID> claimMap = new java.util.LinkedHashMap<>(entryCount);
        for (int i = 0; i < entryCount; i++) {
            // Each entry's dimension is an index into the table just read.
            String dimIdentifier = dimNames.get(buf.readVarInt());
            int x = buf.readVarInt();
            int z = buf.readVarInt();
            UUID owner = buf.readUUID();
            // Keys look like "<dimension>:3:-5" for chunk 3, -5, and the LinkedHashMap keeps wire
            // order.
            claimMap.put(dimIdentifier + ":" + x + ":" + z, owner);
        }
        int captureCount = buf.readVarInt();
        java.util.List<WnClientState.CaptureEntry> captures = new java.util.ArrayList<>(captureCount);
        for (int i = 0; i < captureCount; i++) {
            String dimIdentifier = buf.readUtf();
            int x = buf.readVarInt();
            int z = buf.readVarInt();
            UUID capturer = buf.readUUID();
            float fraction = buf.readFloat();
            captures.add(new WnClientState.CaptureEntry(dimIdentifier, x, z, capturer, fraction));
        }
        int warRecordCount = buf.readVarInt();
        java.util.List<WarRecord> warRecords = new java.util.ArrayList<>(warRecordCount);
        for (int i = 0; i < warRecordCount; i++) {
            WarId warId = new WarId(buf.readUUID());
            NationId attackerId = NationId.of(buf.readUUID());
            String attackerName = buf.readUtf();
            NationId defenderId = NationId.of(buf.readUUID());
            String defenderName = buf.readUtf();
            NationId winner = buf.readBoolean() ? NationId.of(buf.readUUID()) : null;
            NationId loser = buf.readBoolean() ? NationId.of(buf.readUUID()) : null;
            String warTypeId = buf.readUtf();
            // Like the relation names, an unknown reason name throws from valueOf.
            WarEndReason reason = WarEndReason.valueOf(buf.readUtf());
            int chunksAnnexed = buf.readVarInt();
            long endedAt = buf.readLong();
            warRecords.add(new WarRecord(warId, attackerId, attackerName, defenderId, defenderName, winner, loser, warTypeId, reason, chunksAnnexed, endedAt));
        }
        // Invites addressed to this player.
        int inviteCount = buf.readVarInt();
        java.util.List<WnClientState.InviteEntry> myInvites = new java.util.ArrayList<>(inviteCount);
        for (int i = 0; i < inviteCount; i++) {
            UUID inviterId = buf.readUUID();
            String inviterNationName = buf.readUtf();
            myInvites.add(new WnClientState.InviteEntry(inviterId, inviterNationName));
        }
        // Pending applications this player has open.
        int applicationCount = buf.readVarInt();
        java.util.List<UUID> myApplications = new java.util.ArrayList<>(applicationCount);
        for (int i = 0; i < applicationCount; i++) {
            myApplications.add(buf.readUUID());
        }
        // Active server config (see encode): capes switches + command namespace prefix.
        WnClientConfigState.update(buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
        // An empty nation name also becomes null, the same as the id.
        return WnClientState.build(hasNation, myId, myNationName.isEmpty() ? null : myNationName,
                myLeader, myRoleId, myRoleName, myRoleRank, myColor, members, nations,
                relations, pendingOutgoingTargets, pendingIncomingSources, pactPartners, pactRequestsOutTargets, pactRequestsInSources, myBlocName, myBlocSize, myBlocFounder, incomingBlocInvites, wars, claimMap, captures, memberNationByPlayer,
                myInvites, permissions, myMotd, warRecords, myLogEntries, myNationApplicants,
                myApplications);
    }

    /**
     * A count prefix followed by the UUIDs, read back by readUUIDList.
     */
    private static void writeUUIDList(net.minecraft.network.FriendlyByteBuf buf, java.util.List<UUID> list) {
        buf.writeVarInt(list.size());
        for (UUID uuid : list) buf.writeUUID(uuid);
    }

    /**
     * The list is pre-sized from the count on the wire.
     */
    private static java.util.List<UUID> readUUIDList(net.minecraft.network.FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        java.util.List<UUID> out = new java.util.ArrayList<>(count);
        for (int i = 0; i < count; i++) out.add(buf.readUUID());
        return out;
    }

    /**
     * A count prefix followed by UTF strings, read back by readStringList.
     */
    private static void writeStringList(net.minecraft.network.FriendlyByteBuf buf, java.util.List<String> list) {
        buf.writeVarInt(list.size());
        for (String value : list) buf.writeUtf(value);
    }

    /**
     * Reads exactly the count given by the prefix, mirroring writeStringList.
     */
    private static java.util.List<String> readStringList(net.minecraft.network.FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        java.util.List<String> out = new java.util.ArrayList<>(count);
        for (int i = 0; i < count; i++) out.add(buf.readUtf());
        return out;
    }

}
