/*
 * Serializes a server-side world state into one byte payload per player and decodes it on the
 * client into a WnClientState. The payload interleaves player-specific sections with two shared
 * blocks: a nation roster with a player-to-nation index, and a block of wars, claims, captures and
 * war history. buildNationsBlock and buildWarClaimsBlock produce those shared blocks as plain byte
 * arrays, encode splices them in with writeBytes, and broadcast builds them once and reuses them
 * for every recipient. decode must read fields in exactly the order encode writes them, so a
 * change to either side needs the same change on the other.
 */
package dev.zendenex.nationsandwars.network;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.diplomacy.AllianceBloc;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationCustomRole;
import dev.zendenex.nationsandwars.nation.NationHome;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationLogEntry;
import dev.zendenex.nationsandwars.nation.NationMember;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.nation.NationTier;
import dev.zendenex.nationsandwars.war.CaptureProgress;
import dev.zendenex.nationsandwars.war.WarEndReason;
import dev.zendenex.nationsandwars.war.WarId;
import dev.zendenex.nationsandwars.war.WarModel;
import dev.zendenex.nationsandwars.war.WarRecord;
import dev.zendenex.nationsandwars.war.WarSession;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * S2C sync packet.
 *
 * Two kinds of data:
 *   1. Per-player part - one player's own view (their nation, pending invites/applications).
 *      This part is built per recipient.
 *   2. World blocks - the full nation roster, claims, active wars - identical for every
 *      player. Each is encoded once into a byte[] and embedded verbatim into every
 *      recipient's packet.
 *
 * The client decodes via {@link #decode} and hands the result to {@link WnClientState#update}.
 */
public final class WnSyncPacket {

    /**
     * Channel identifier used both when registering the client receiver and on every send, so the
     * two sides match only through this one value.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("nationsandwars", "sync");

    /** Maximum number of nation-log entries sent per sync. */
    public static final int LOG_SYNC_LIMIT = 20;

    /**
     * Only static members exist, so instances are never created.
     */
    private WnSyncPacket() {}

    /**
     * Must run on the client before any sync arrives, since handle is the only path from raw bytes
     * to WnClientState.update.
     */
    public static void register() {
        WnNetworkIO.registerS2CReceiver(ID, WnSyncPacket::handle);
    }

    /**
     * Wraps the received array in a Netty buffer for reading, then replaces the client state with
     * the fully decoded snapshot in a single update call.
     */
    private static void handle(byte[] data) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(data));
        WnClientState.update(decode(buf));
    }

    // ─────────────────────────── Server send ───────────────────────────

    public static void sendToPlayer(ServerPlayer player, WnWorldState state) {
        // Builds both shared blocks just for this one player; when several players need a sync at
        // once, broadcast avoids rebuilding them for each player.
        WnNetworkIO.sendToPlayer(player, ID, encodeToBytes(player.getUUID(), player.getServer(), state));
    }

    /**
     * Broadcast one sync to many players. The world blocks (nation roster + claims + wars +
     * captures + war history) are encoded once here; each player's own part is encoded per
     * player. Players with the same {@link #contextKey} share a single encode/array.
     */
    public static void broadcast(Collection<ServerPlayer> players, MinecraftServer server,
                                 WnWorldState state) {
        // Both shared blocks are built once before the loop, so every payload in this broadcast
        // embeds the same bytes from the same moment.
        byte[] nationsWorld = buildNationsBlock(state);
        byte[] warClaimsWorld = buildWarClaimsBlock(state, state.claims().snapshot());
        // Per-broadcast memo keyed by nation standing + this player's invites/applications.
        Map<String, byte[]> sharedByContext = new HashMap<>();
        // The map lives only for this call, so payloads are never reused across broadcasts, even
        // when the state has not changed.
        for (ServerPlayer player : players) {
            // The first player with a given context key triggers the encode, and later players
            // with an equal key get the same array. Two players with the same nation, rank,
            // invites and applications therefore cost one encode.
            byte[] payload = sharedByContext.computeIfAbsent(contextKey(player.getUUID(), state),
                    k -> encodeToBytes(player.getUUID(), server, state, nationsWorld, warClaimsWorld));
            WnNetworkIO.sendToPlayer(player, ID, payload);
        }
    }

    /** Encode the full sync payload for {@code playerId} into a standalone byte[]. */
    static byte[] encodeToBytes(UUID playerId, MinecraftServer server, WnWorldState state) {
        // Package-level entry that builds fresh shared blocks from the current claim snapshot
        // before delegating to the five-argument overload.
        return encodeToBytes(playerId, server, state, buildNationsBlock(state),
                buildWarClaimsBlock(state, state.claims().snapshot()));
    }

    /**
     * Encodes into a growable Unpooled heap buffer and then copies out exactly the readable bytes,
     * so the returned array has no unused capacity.
     */
    private static byte[] encodeToBytes(UUID playerId, MinecraftServer server, WnWorldState state,
                                        byte[] nationsWorld, byte[] warClaimsWorld) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encode(buf, playerId, server, state, nationsWorld, warClaimsWorld);
        // readableBytes is the number of bytes encode wrote, because nothing has been read from
        // this fresh buffer yet.
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }

    /**
     * Per-player payload context used to share encodes during a broadcast: nation id, rank,
     * incoming invites (sorted) and join applications (sorted).
     */
    static String contextKey(UUID playerId, WnWorldState state) {
        // Sorting the invite and application ids makes the key independent of list order, so equal
        // sets always give equal keys.
        String invites = state.pendingInvites().invitesFor(playerId).stream()
                .map(i -> i.value().toString()).sorted().collect(Collectors.joining(","));
        String applications = state.joinRequests().applicationsOf(playerId).stream()
                .map(a -> a.value().toString()).sorted().collect(Collectors.joining(","));
        Optional<Nation> mine = state.nations().findByPlayer(playerId);
        // A member gets a key like "n:<nation uuid>:2|i:|a:" for rank 2 with no invites or
        // applications, so every rank-2 member of that nation with the same lists shares one
        // payload.
        if (mine.isPresent()) {
            int rank = mine.get().rankOf(playerId);
            return "n:" + mine.get().id().value() + ':' + rank + "|i:" + invites + "|a:" + applications;
        }
        // Players without a nation all start with "x", so they differ only by their own invites
        // and applications.
        return "x|i:" + invites + "|a:" + applications;
    }

    // ─────────────────────────── Encode ───────────────────────────

    /** Encode a full sync payload for {@code playerId} into the given buffer. */
    static void encode(FriendlyByteBuf buf, UUID playerId, MinecraftServer server, WnWorldState state) {
        // Convenience form that builds both shared blocks on every call, which makes it the
        // expensive path when it runs once per player.
        encode(buf, playerId, server, state, buildNationsBlock(state),
                buildWarClaimsBlock(state, state.claims().snapshot()));
    }

    /**
     * Write order: personal header, nation log, applicants, own members, nation roster block,
     * relations, pacts, bloc, war/claim block, then invites and applications. decode reads in this
     * same sequence.
     */
    private static void encode(FriendlyByteBuf buf, UUID playerId, MinecraftServer server,
                               WnWorldState state, byte[] nationsWorld, byte[] warClaimsWorld) {
        Optional<Nation> mine = state.nations().findByPlayer(playerId);

        boolean hasNation = mine.isPresent();
        // Without a nation the id and name are written as empty strings, and decode turns those
        // empties into null.
        String nationIdStr = mine.map(n -> n.id().value().toString()).orElse("");
        String nationName = mine.map(Nation::name).orElse("");
        boolean isLeader = mine.map(n -> n.isLeader(playerId)).orElse(false);
        Optional<NationCustomRole> customRole = mine.flatMap(n -> n.customRoleOf(playerId));
        // A nationless player gets a fixed opaque grey so the field is always present on the wire.
        int nationColorArgb = mine.map(n -> n.color().argb()).orElse(0xFF888888);
        buf.writeBoolean(hasNation);
        buf.writeUtf(nationIdStr);
        buf.writeUtf(nationName);
        buf.writeBoolean(isLeader);
        // The role flag comes first, and the id, name and rank follow only when it is true; decode
        // reads the three fields under the same condition.
        buf.writeBoolean(customRole.isPresent());
        if (customRole.isPresent()) {
            buf.writeUUID(customRole.get().id().value());
            buf.writeUtf(customRole.get().name());
            // The player's rank within the nation
            buf.writeVarInt(mine.get().rankOf(playerId));
        }

        // ARGB values with alpha set are negative as an int, and a VarInt still round-trips them,
        // in five bytes.
        buf.writeVarInt(nationColorArgb);

        // NationPermission bitmask: bit i set = permission with ordinal i granted
        int permMask = 0;
        // Bit i follows NationPermission ordinal i; for example, permissions with ordinals 0 and 2
        // give 1 | 4 = 5. Players without a nation send 0.
        if (mine.isPresent()) {
            NationPermission[] ps = NationPermission.values();
            for (int i = 0; i < ps.length; i++) {
                if (mine.get().can(playerId, ps[i])) permMask |= (1 << i);
            }
        }
        buf.writeVarInt(permMask);

        // MOTD
        buf.writeUtf(mine.map(Nation::motd).orElse(""));

        // Nation log with timestamps
        List<NationLogEntry> detailed = mine.map(n -> state.nationLog().recent(n.id(), LOG_SYNC_LIMIT))
                .orElse(List.of());
        // Count first, then a timestamp and message pair per entry, in the order the log returns
        // them (at most LOG_SYNC_LIMIT).
        buf.writeVarInt(detailed.size());
        for (NationLogEntry e : detailed) {
            buf.writeLong(e.timestamp());
            buf.writeUtf(e.message());
        }

        // Pending join applications (only for players with MANAGE_APPLICANTS)
        List<UUID> applicants = List.of();
        // Players without the permission still send a count of 0, so the layout is the same for
        // every recipient.
        if (mine.isPresent() && mine.get().can(playerId, NationPermission.MANAGE_APPLICANTS)) {
            applicants = new ArrayList<>(state.joinRequests().applicants(mine.get().id()));
            // Sorted by stored name, ignoring case; applicants with no stored name sort as an
            // empty string and so come first.
            applicants.sort(Comparator.comparing(
                    u -> state.playerNames().get(u).orElse(""),
                    String.CASE_INSENSITIVE_ORDER));
        }
        buf.writeVarInt(applicants.size());
        for (UUID applicant : applicants) {
            buf.writeUUID(applicant);
            // A null server is tolerated; names then come only from stored player names.
            ServerPlayer online = server != null
                    ? server.getPlayerList().getPlayer(applicant) : null;
            String applicantName = online != null
                    ? online.getName().getString()
                    : state.playerNames().get(applicant).orElse(applicant.toString().substring(0, 8));
            buf.writeUtf(applicantName);
        }

        // This player's nation members list
        Nation myNation = mine.orElse(null);
        // Copied into a new list because sort mutates it; a nationless player gets an empty list
        // and writes a count of 0.
        List<NationMember> members = new ArrayList<>(mine.map(Nation::members).orElse(List.of()));
        // Sort by rank, then name.
        members.sort(Comparator
                .comparingInt((NationMember m) ->
                        myNation == null ? 0 : myNation.rankOf(m.playerId()))
                .thenComparing(m -> state.playerNames().get(m.playerId()).orElse(""), String.CASE_INSENSITIVE_ORDER));
        buf.writeVarInt(members.size());
        for (NationMember m : members) {
            buf.writeUUID(m.playerId());
            ServerPlayer online = server != null
                    ? server.getPlayerList().getPlayer(m.playerId()) : null;
            String memberName = online != null
                    ? online.getName().getString()
                    : state.playerNames().get(m.playerId()).orElse(m.playerId().toString().substring(0, 8));
            buf.writeUtf(memberName);
            // The flag is true when the member has no role id. Only when it is false do the role
            // id, role name and role rank follow, matching the branch in decode.
            boolean isCustom = m.roleId() == null;
            buf.writeBoolean(isCustom);
            if (!isCustom) {
                NationCustomRole cr = myNation.roles().byId(m.roleId()).orElse(null);
                buf.writeUUID(m.roleId().value());
                // If the role id no longer resolves in the nation's roles, the name "Unknown" is
                // sent instead of failing.
                buf.writeUtf(cr != null ? cr.name() : "Unknown");
                // A missing rank is sent as Integer.MAX_VALUE, which as a VarInt takes five bytes.
                buf.writeVarInt(myNation.roles().rankOf(m.roleId()).orElse(Integer.MAX_VALUE));
            }
            buf.writeLong(m.joinedAt());
        }

        // World block - identical for every recipient, written verbatim
        buf.writeBytes(nationsWorld);

        // Diplomacy relations for this player's nation; every non-neutral relation is sent.
        List<Nation> allNations = new ArrayList<>(state.nations().all());
        // With no nation, all four relation lists stay empty, but their counts are still written
        // to keep the layout fixed.
        NationId myNationId = mine.map(Nation::id).orElse(null);
        List<UUID> relNationIds = new ArrayList<>();
        List<String> relStates = new ArrayList<>();
        List<UUID> pendOut = new ArrayList<>();
        List<UUID> pendIn = new ArrayList<>();
        // Skips the player's own nation and any NEUTRAL relation, so the client treats an absent
        // nation as neutral.
        if (myNationId != null) {
            for (Nation other : allNations) {
                if (other.id().equals(myNationId)) continue;
                RelationState rs = state.diplomacy().relation(myNationId, other.id());
                if (rs != RelationState.NEUTRAL) {
                    // relNationIds and relStates are filled together, so index i in both refers to
                    // the same nation; decode relies on that pairing.
                    relNationIds.add(other.id().value());
                    relStates.add(rs.name());
                }
            }
            state.diplomacy().pendingOutgoing(myNationId).forEach(id -> pendOut.add(id.value()));
            state.diplomacy().pendingIncoming(myNationId).forEach(id -> pendIn.add(id.value()));
        }
        // The relation ids and state names are sent as two separate length-prefixed lists rather
        // than as pairs.
        writeUUIDList(buf, relNationIds);
        writeStringList(buf, relStates);
        writeUUIDList(buf, pendOut);
        writeUUIDList(buf, pendIn);

        // Non-aggression pacts for this player's nation, as partner nation UUIDs.
        List<UUID> activePacts = new ArrayList<>();
        List<UUID> outgoingPacts = new ArrayList<>();
        List<UUID> incomingPacts = new ArrayList<>();
        // Each pact list holds partner nation UUIDs, which are empty when the player has no
        // nation.
        if (myNationId != null) {
            state.nonAggressionPacts().activePactsOf(myNationId).forEach(id -> activePacts.add(id.value()));
            state.nonAggressionPacts().outgoingRequests(myNationId).forEach(id -> outgoingPacts.add(id.value()));
            state.nonAggressionPacts().incomingRequests(myNationId).forEach(id -> incomingPacts.add(id.value()));
        }
        writeUUIDList(buf, activePacts);
        writeUUIDList(buf, outgoingPacts);
        writeUUIDList(buf, incomingPacts);

        // Alliance bloc for this player's nation.
        String blocName = "";
        int blocSize = 0;
        boolean blocFounderIsYours = false;
        int blocInviteCount = 0;
        // Defaults of an empty name, size 0 and false for the founder flag are sent when the
        // nation has no bloc or the player has no nation.
        if (myNationId != null) {
            Optional<AllianceBloc> bloc = state.allianceBlocs().blocOf(myNationId);
            if (bloc.isPresent()) {
                blocName = bloc.get().name();
                blocSize = bloc.get().members().size();
                blocFounderIsYours = bloc.get().founder().equals(myNationId);
            }
            // Incoming bloc invites are counted whether or not the nation is already in a bloc.
            blocInviteCount = state.allianceBlocs().incomingInvites(myNationId).size();
        }
        buf.writeUtf(blocName);
        buf.writeVarInt(blocSize);
        buf.writeBoolean(blocFounderIsYours);
        buf.writeVarInt(blocInviteCount);

        // World block - identical for every recipient, written verbatim
        buf.writeBytes(warClaimsWorld);

        // This player's incoming invites / join applications
        List<NationId> invites = state.pendingInvites().invitesFor(playerId);
        // Each invite carries the inviting nation's name, or "a nation" when that id no longer
        // resolves.
        buf.writeVarInt(invites.size());
        for (NationId id : invites) {
            buf.writeUUID(id.value());
            buf.writeUtf(state.nations().findById(id).map(Nation::name).orElse("a nation"));
        }
        // Only the UUIDs of nations this player has applied to are sent; unlike invites, no names
        // go with them.
        List<NationId> applications = state.joinRequests().applicationsOf(playerId);
        buf.writeVarInt(applications.size());
        for (NationId id : applications) buf.writeUUID(id.value());
    }

    /** Nation roster + membership index - identical for every player. */
    private static byte[] buildNationsBlock(WnWorldState state) {
        // Lays out one record per nation, followed by a flat index of player and nation UUID
        // pairs. The result does not depend on the recipient.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The snapshot is copied once so that both loops below see the same nations in the same
        // order.
        List<Nation> all = new ArrayList<>(state.nations().all());
        buf.writeVarInt(all.size());
        for (Nation n : all) {
            buf.writeUUID(n.id().value());
            buf.writeUtf(n.name());
            buf.writeVarInt(n.memberCount());
            buf.writeVarInt(state.claims().claimCountFor(n.id()));
            buf.writeVarInt(n.color().argb());
            buf.writeUtf(n.description());
            // Home coordinates and dimension are always written, as zeros and an empty string when
            // there is no home, so decode reads a fixed set of fields.
            boolean hasHome = n.home().isPresent();
            buf.writeBoolean(hasHome);
            buf.writeVarInt(hasHome ? n.home().get().chunkX() : 0);
            buf.writeVarInt(hasHome ? n.home().get().chunkZ() : 0);
            buf.writeUtf(hasHome ? n.home().get().dimension() : "");
            // Sent as an ordinal; decode wraps it with floorMod into the client's tier range.
            buf.writeVarInt(n.tier().ordinal());
            buf.writeVarInt(n.claimCap(state.config()));
            buf.writeVarInt(n.warsWon());
            buf.writeVarInt(n.warsLost());
            buf.writeUtf(n.joinPolicy().name());
            buf.writeVarInt(n.xp());
            buf.writeLong(n.createdAt());
            List<NationCustomRole> cRoles = n.roles().list();
            buf.writeVarInt(cRoles.size());
            for (NationCustomRole cr : cRoles) {
                buf.writeUUID(cr.id().value());
                buf.writeUtf(cr.name());
                int bitMask = 0;
                // Same ordinal-to-bit scheme as the player's own permission mask.
                for (NationPermission p : cr.permissions()) bitMask |= (1 << p.ordinal());
                buf.writeVarInt(bitMask);
                buf.writeVarInt(cr.color());
            }
            buf.writeBoolean(n.allowAllyBuild());
            buf.writeBoolean(n.warVoteRequired());
            // PvP opt-out flag
            buf.writeBoolean(state.pvpOptOuts().isNationOptedOut(n.id()));
            // Optional custom banner: flag, then its pixel values.
            int[] customBanner = n.customBanner();
            // A presence flag, then one raw 4-byte int per pixel with no length prefix. decode
            // reads exactly 512 values after the flag, so the array length decides whether the
            // stream stays aligned.
            buf.writeBoolean(customBanner != null);
            if (customBanner != null) {
                for (int argb : customBanner) buf.writeInt(argb);
            }
            buf.writeUtf(n.tag());
        }
        // membership index
        int memberTotal = 0;
        // The count prefix comes from memberCount while the loop below writes members(), so the
        // two must agree for decode to read the right number of pairs.
        for (Nation n : all) memberTotal += n.memberCount();
        buf.writeVarInt(memberTotal);
        for (Nation n : all) {
            for (NationMember m : n.members()) {
                buf.writeUUID(m.playerId());
                buf.writeUUID(n.id().value());
            }
        }
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }

    /** Active wars + all claims + live captures + war history - identical for every player. */
    private static byte[] buildWarClaimsBlock(WnWorldState state, Map<ClaimKey, NationId> claims) {
        // Four sections in a fixed order: active wars, claims, live captures, then war history.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Active wars
        List<WarSession> active = new ArrayList<>(state.wars().allActive());
        buf.writeVarInt(active.size());
        for (WarSession s : active) {
            buf.writeUUID(s.id().value());
            buf.writeUUID(s.attacker().value());
            buf.writeUUID(s.defender().value());
            // An attacker or defender nation that no longer exists is sent with the name "?".
            buf.writeUtf(state.nations().findById(s.attacker()).map(Nation::name).orElse("?"));
            buf.writeUtf(state.nations().findById(s.defender()).map(Nation::name).orElse("?"));
            buf.writeUtf(s.phase().name());
            buf.writeVarInt(s.ticksElapsed());
            buf.writeVarInt(s.score().attackerScore());
            buf.writeVarInt(s.score().defenderScore());
            buf.writeUtf(s.model().name());
            buf.writeBoolean(s.hasPendingPeace());
            // Objectives - chunk positions per war
            Map<ClaimKey, NationId> objectives = s.objectives();
            // Objectives carry the full dimension string on each entry, unlike claims, which use
            // the shared table below.
            buf.writeVarInt(objectives.size());
            for (Map.Entry<ClaimKey, NationId> oe : objectives.entrySet()) {
                buf.writeUtf(oe.getKey().dimension());
                buf.writeVarInt(oe.getKey().chunkX());
                buf.writeVarInt(oe.getKey().chunkZ());
                buf.writeUUID(oe.getValue().value());
            }
        }
        // All claims - compact: the dimension string table ships once per sync instead of
        // once per claim. Entry order (map iteration order) is preserved.
        List<String> dimTable = new ArrayList<>();
        // dimTable gives index-to-name and dimIndex gives name-to-index; both grow together in
        // first-seen order.
        Map<String, Integer> dimIndex = new HashMap<>();
        for (ClaimKey key : claims.keySet()) {
            // putIfAbsent returns null only the first time a dimension is seen. For example,
            // claims in dimension a, then b, then a again give the table [a, b], and their entries
            // get indices 0, 1, 0.
            if (dimIndex.putIfAbsent(key.dimension(), dimTable.size()) == null) {
                dimTable.add(key.dimension());
            }
        }
        buf.writeVarInt(dimTable.size());
        for (String dim : dimTable) buf.writeUtf(dim);
        // Each claim is written as a table index, chunk X, chunk Z and owner UUID, in the map's
        // iteration order.
        buf.writeVarInt(claims.size());
        for (Map.Entry<ClaimKey, NationId> e : claims.entrySet()) {
            buf.writeVarInt(dimIndex.get(e.getKey().dimension()));
            buf.writeVarInt(e.getKey().chunkX());
            buf.writeVarInt(e.getKey().chunkZ());
            buf.writeUUID(e.getValue().value());
        }
        // Live captures - capturing nation and progress per chunk, sent separately from the
        // plain claim map.
        Map<ClaimKey, CaptureProgress> captures = state.captures().snapshot();
        // Each capture sends the full dimension string, chunk coordinates, the capturing nation
        // and its progress as a float.
        buf.writeVarInt(captures.size());
        for (Map.Entry<ClaimKey, CaptureProgress> ce : captures.entrySet()) {
            buf.writeUtf(ce.getKey().dimension());
            buf.writeVarInt(ce.getKey().chunkX());
            buf.writeVarInt(ce.getKey().chunkZ());
            buf.writeUUID(ce.getValue().capturer().value());
            buf.writeFloat(ce.getValue().fraction());
        }
        // War history - up to the history's maximum number of entries.
        List<WarRecord> historyCopy = state.warHistory().recent(state.warHistory().maxEntries());
        // Asks for as many records as the history can hold, so the sync carries the whole retained
        // history.
        buf.writeVarInt(historyCopy.size());
        for (WarRecord r : historyCopy) {
            buf.writeUUID(r.warId().value());
            buf.writeUUID(r.attacker().value());
            buf.writeUtf(r.attackerName());
            buf.writeUUID(r.defender().value());
            buf.writeUtf(r.defenderName());
            // Winner and loser may be null, so each is preceded by a presence flag and written
            // only when present.
            boolean hasWinner = r.winner() != null;
            buf.writeBoolean(hasWinner);
            if (hasWinner) buf.writeUUID(r.winner().value());
            boolean hasLoser = r.loser() != null;
            buf.writeBoolean(hasLoser);
            if (hasLoser) buf.writeUUID(r.loser().value());
            buf.writeUtf(r.model().name());
            buf.writeUtf(r.reason().name());
            buf.writeVarInt(r.chunksAnnexed());
            buf.writeLong(r.endedAt());
        }
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }

    // ─────────────────────────── Decode ───────────────────────────

    public static WnClientState decode(FriendlyByteBuf buf) {
        // Reads the personal header first, in exactly the field order encode writes it.
        boolean hasNation = buf.readBoolean();
        String nationId = buf.readUtf();
        String nationName = buf.readUtf();
        boolean isLeader = buf.readBoolean();
        boolean hasCustomRole = buf.readBoolean();
        // These defaults are what the client gets when the player has no custom role: a null id,
        // an empty name and rank -1.
        UUID customRoleId = null;
        String customRoleName = "";
        int customRoleRank = -1;
        if (hasCustomRole) {
            customRoleId = buf.readUUID();
            customRoleName = buf.readUtf();
            customRoleRank = buf.readVarInt();
        }
        int nationColorArgb = buf.readVarInt();
        int permBits = buf.readVarInt();
        String myMotd = buf.readUtf();

        // Nation log (timestamped entries)
        int logCount = buf.readVarInt();
        // The list is presized with the count read from the wire.
        List<NationLogEntry> nationLog = new ArrayList<>(logCount);
        for (int i = 0; i < logCount; i++) {
            long logTs = buf.readLong();
            String logMsg = buf.readUtf();
            nationLog.add(new NationLogEntry(logTs, logMsg));
        }

        // Join applications (who wants in)
        int applicantCount = buf.readVarInt();
        List<WnClientState.ApplicantEntry> applicants = new ArrayList<>(applicantCount);
        for (int i = 0; i < applicantCount; i++) {
            UUID applicantUuid = buf.readUUID();
            String applicantName = buf.readUtf();
            applicants.add(new WnClientState.ApplicantEntry(applicantUuid, applicantName));
        }

        // An empty id string, as sent for a nationless player, becomes null; any other value is
        // parsed as a UUID string.
        UUID nationUuid = nationId.isEmpty() ? null : UUID.fromString(nationId);

        // Decode NationPermission bitmask
        EnumSet<NationPermission> permissions = EnumSet.noneOf(NationPermission.class);
        // Bit i maps back to permission ordinal i, so a mask of 5 yields the permissions with
        // ordinals 0 and 2.
        NationPermission[] permValues = NationPermission.values();
        for (int i = 0; i < permValues.length; i++) {
            if ((permBits & (1 << i)) != 0) permissions.add(permValues[i]);
        }

        int memberCount = buf.readVarInt();
        List<WnClientState.MemberEntry> members = new ArrayList<>(memberCount);
        for (int i = 0; i < memberCount; i++) {
            UUID u = buf.readUUID();
            String name = buf.readUtf();
            boolean isCustomRole = buf.readBoolean();
            UUID roleId = null;
            String roleName = "";
            int roleRank = -1;
            // Role fields are read only when the flag is false, mirroring the writer; otherwise
            // roleId stays null and roleRank stays -1.
            if (!isCustomRole) {
                roleId = buf.readUUID();
                roleName = buf.readUtf();
                roleRank = buf.readVarInt();
            }
            long joinedAt = buf.readLong();
            members.add(new WnClientState.MemberEntry(u, name, isCustomRole, roleId, roleName, roleRank, joinedAt));
        }

        // Full nation roster
        int nationCount = buf.readVarInt();
        List<WnClientState.NationEntry> nations = new ArrayList<>(nationCount);
        for (int i = 0; i < nationCount; i++) {
            UUID nId = buf.readUUID();
            String nName = buf.readUtf();
            int nMembers = buf.readVarInt();
            int nClaims = buf.readVarInt();
            int nColor = buf.readVarInt();
            String nDesc = buf.readUtf();
            boolean nHasHome = buf.readBoolean();
            int nHomeX = buf.readVarInt();
            int nHomeZ = buf.readVarInt();
            String nHomeDim = buf.readUtf();
            NationTier[] tiers = NationTier.values();
            // floorMod keeps the index within the array; for example, with four tiers a received 5
            // selects index 1, and -1 selects index 3.
            NationTier nTier = tiers[Math.floorMod(buf.readVarInt(), tiers.length)];
            int nTierCap = buf.readVarInt();
            int nWarsWon = buf.readVarInt();
            int nWarsLost = buf.readVarInt();
            String nJoinPol = buf.readUtf();
            int nXp = buf.readVarInt();
            long nCreatedAt = buf.readLong();
            int crCount = buf.readVarInt();
            List<WnClientState.RoleEntry> crEntries = new ArrayList<>(crCount);
            NationPermission[] crPermVals = NationPermission.values();
            for (int k = 0; k < crCount; k++) {
                UUID crId = buf.readUUID();
                String crName = buf.readUtf();
                int crMask = buf.readVarInt();
                EnumSet<NationPermission> crPerms = EnumSet.noneOf(NationPermission.class);
                for (int p = 0; p < crPermVals.length; p++)
                    if ((crMask & (1 << p)) != 0) crPerms.add(crPermVals[p]);
                int crColor = buf.readVarInt();
                crEntries.add(new WnClientState.RoleEntry(crId, crName, crPerms, crColor));
            }
            boolean nAllyBuild = buf.readBoolean();
            boolean nWarVote    = buf.readBoolean();
            boolean nPvpOpt     = buf.readBoolean();
            // Optional custom banner: flag, then 512 pixel values.
            boolean nHasBanner = buf.readBoolean();
            int[] nCustomBanner = null;
            if (nHasBanner) {
                // The banner is always read as 512 ints when its flag is set.
                nCustomBanner = new int[512];
                for (int bi = 0; bi < nCustomBanner.length; bi++) nCustomBanner[bi] = buf.readInt();
            }
            String nTag = buf.readUtf();
            nations.add(new WnClientState.NationEntry(nId, nName, nMembers, nClaims, nColor, nDesc,
                    nHomeX, nHomeZ, nHomeDim, nHasHome, nTier, nTierCap, nWarsWon, nWarsLost,
                    nJoinPol, nXp, nCreatedAt, crEntries, nAllyBuild, nWarVote, nPvpOpt, nCustomBanner, nTag));
        }

        // Membership index (player UUID -> nation UUID)
        int indexCount = buf.readVarInt();
        // Each entry is a player UUID followed by a nation UUID; if a player appears twice, the
        // later pair overwrites the earlier one.
        Map<UUID, UUID> memberIndex = new HashMap<>(indexCount);
        for (int i = 0; i < indexCount; i++) {
            memberIndex.put(buf.readUUID(), buf.readUUID());
        }

        // Diplomacy relations
        List<UUID> relNations     = readUUIDList(buf);
        List<String> relStateNames = readStringList(buf);
        List<UUID> pendingOutRaw  = readUUIDList(buf);
        List<UUID> pendingInRaw   = readUUIDList(buf);
        List<WnClientState.RelationEntry> diplomaticRelations = new ArrayList<>();
        // Pairs the two parallel lists by index; RelationState.valueOf throws if a name is not a
        // constant of the client's enum.
        for (int i = 0; i < relNations.size(); i++) {
            diplomaticRelations.add(new WnClientState.RelationEntry(
                    relNations.get(i),
                    RelationState.valueOf(relStateNames.get(i))));
        }

        // Non-aggression pacts
        List<UUID> activePactsRaw   = readUUIDList(buf);
        List<UUID> outgoingPactsRaw = readUUIDList(buf);
        List<UUID> incomingPactsRaw = readUUIDList(buf);

        // Alliance bloc
        String blocName            = buf.readUtf();
        int    blocMemberCount     = buf.readVarInt();
        boolean blocFounderIsYours = buf.readBoolean();
        int    blocPendingInvites  = buf.readVarInt();

        // Active wars
        int warCount = buf.readVarInt();
        List<WnClientState.WarEntry> activeWars = new ArrayList<>(warCount);
        for (int i = 0; i < warCount; i++) {
            UUID wId = buf.readUUID();
            UUID wAtt = buf.readUUID();
            UUID wDef = buf.readUUID();
            String wAttN = buf.readUtf();
            String wDefN = buf.readUtf();
            String phase = buf.readUtf();
            int ticks = buf.readVarInt();
            int attScore = buf.readVarInt();
            int defScore = buf.readVarInt();
            String modelName = buf.readUtf();
            boolean pendingPeaceFlag = buf.readBoolean();
            int objCount = buf.readVarInt();
            List<WnClientState.ObjectiveEntry> objectiveEntries = new ArrayList<>(objCount);
            for (int k = 0; k < objCount; k++) {
                String dim = buf.readUtf();
                int chunkX = buf.readVarInt();
                int chunkZ = buf.readVarInt();
                UUID holderId = buf.readUUID();
                objectiveEntries.add(new WnClientState.ObjectiveEntry(dim, chunkX, chunkZ, holderId));
            }
            activeWars.add(new WnClientState.WarEntry(wId, wAtt, wDef, wAttN, wDefN, phase, ticks, attScore, defScore, modelName, pendingPeaceFlag, objectiveEntries));
        }

        // Claims (compact dimension string table + per-entry indices)
        int dimTableSize = buf.readVarInt();
        // The dimension table must be read before the claims, because each claim refers to it by
        // index.
        List<String> claimDims = new ArrayList<>(dimTableSize);
        for (int i = 0; i < dimTableSize; i++) claimDims.add(buf.readUtf());
        int claimCount = buf.readVarInt();
        Map<String, UUID> claimMap = new LinkedHashMap<>(claimCount);
        for (int i = 0; i < claimCount; i++) {
            // The index is used directly with get, so it has to fall within the table just read.
            String dim = claimDims.get(buf.readVarInt());
            int cx = buf.readVarInt(), cz = buf.readVarInt();
            UUID owner = buf.readUUID();
            // The claim key becomes a single string such as "d:3:-5" for chunk (3, -5) in
            // dimension d; LinkedHashMap keeps the sender's order.
            claimMap.put(dim + ":" + cx + ":" + cz, owner);
        }

        // Live captures
        int captureCount = buf.readVarInt();
        // Captures are read with their full dimension strings, matching the writer, which does not
        // use the claim table.
        List<WnClientState.CaptureEntry> captures = new ArrayList<>(captureCount);
        for (int i = 0; i < captureCount; i++) {
            String dim = buf.readUtf();
            int cx = buf.readVarInt(), cz = buf.readVarInt();
            UUID capturer = buf.readUUID();
            float fraction = buf.readFloat();
            captures.add(new WnClientState.CaptureEntry(dim, cx, cz, capturer, fraction));
        }

        // War history
        int historyCount = buf.readVarInt();
        List<WarRecord> warHistory = new ArrayList<>(historyCount);
        for (int i = 0; i < historyCount; i++) {
            WarId hwWarId  = new WarId(buf.readUUID());
            NationId hwAtt = NationId.of(buf.readUUID());
            String hwAttN  = buf.readUtf();
            NationId hwDef = NationId.of(buf.readUUID());
            String hwDefN  = buf.readUtf();
            // Each flag is read before its UUID, so a missing winner or loser consumes only one
            // boolean.
            NationId hwWin  = buf.readBoolean() ? NationId.of(buf.readUUID()) : null;
            NationId hwLose = buf.readBoolean() ? NationId.of(buf.readUUID()) : null;
            // valueOf throws on a name the client's enum does not contain.
            WarModel hwModel   = WarModel.valueOf(buf.readUtf());
            WarEndReason hwRsn = WarEndReason.valueOf(buf.readUtf());
            int hwAnn   = buf.readVarInt();
            long hwTs   = buf.readLong();
            warHistory.add(new WarRecord(hwWarId, hwAtt, hwAttN, hwDef, hwDefN,
                    hwWin, hwLose, hwModel, hwRsn, hwAnn, hwTs));
        }

        // This player's incoming invites and join applications
        int inviteCount = buf.readVarInt();
        List<WnClientState.InviteEntry> invites = new ArrayList<>(inviteCount);
        for (int i = 0; i < inviteCount; i++) {
            UUID nationId2 = buf.readUUID();
            String name = buf.readUtf();
            invites.add(new WnClientState.InviteEntry(nationId2, name));
        }
        int joinReqCount = buf.readVarInt();
        List<UUID> joinRequests = new ArrayList<>(joinReqCount);
        for (int i = 0; i < joinReqCount; i++) joinRequests.add(buf.readUUID());

        // An empty nation name becomes null, which matches the nationless case where encode writes
        // an empty string.
        return WnClientState.build(hasNation, nationUuid, nationName.isEmpty() ? null : nationName,
                isLeader, customRoleId, customRoleName, customRoleRank,
                nationColorArgb, members, nations, diplomaticRelations, pendingOutRaw, pendingInRaw,
                activePactsRaw, outgoingPactsRaw, incomingPactsRaw,
                blocName, blocMemberCount, blocFounderIsYours, blocPendingInvites,
                activeWars, claimMap, captures, memberIndex, invites, permissions, myMotd, warHistory, nationLog, applicants, joinRequests);
    }

    // ─────────────────────────── List helpers ───────────────────────────

    private static void writeUUIDList(FriendlyByteBuf buf, List<UUID> list) {
        // A VarInt count followed by 16 bytes per UUID.
        buf.writeVarInt(list.size());
        for (UUID u : list) buf.writeUUID(u);
    }

    private static List<UUID> readUUIDList(FriendlyByteBuf buf) {
        // Reads the count, then exactly that many UUIDs; it is used for the relation, pending and
        // pact lists.
        int n = buf.readVarInt();
        List<UUID> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(buf.readUUID());
        return list;
    }

    private static void writeStringList(FriendlyByteBuf buf, List<String> list) {
        // A VarInt count followed by one length-prefixed UTF string per entry.
        buf.writeVarInt(list.size());
        for (String s : list) buf.writeUtf(s);
    }

    private static List<String> readStringList(FriendlyByteBuf buf) {
        // Reads the count, then that many strings, mirroring writeStringList.
        int n = buf.readVarInt();
        List<String> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(buf.readUtf());
        return list;
    }
}
