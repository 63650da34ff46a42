/*
 * Checks that the sync packet built on the server decodes on the client into matching data. setUp
 * clears the packet's caches, installs the network implementation and registers the packet. It
 * then founds Avalon, led by alice, and Brega, led by another player, in a fresh world state.
 * sendTo places a player on the test server, connects its client, sends the packet and returns the
 * client state it filled. One test checks what a member sees of its nation's roster, roles,
 * claims, relations and captures; the other checks the invites and applications of a player
 * outside any nation.
 */
package dev.zendenex.warringnations.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.architectury.networking.NetworkManager;
import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.config.WnServerConfig;
import dev.zendenex.warringnations.diplomacy.DiplomacyStore;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.event.DomainEventBusImpl;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.war.CaptureStore;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The sync packet sent to a player's client decodes into the same snapshot the server holds. */
class WnSyncPacketTest {

    /**
     * JUnit injects a fresh temporary directory for each test as the server's world folder.
     */
    @TempDir
    Path world;

    private MinecraftServer server;
    private WnWorldState state;
    private final NationId avalon = NationId.random();
    private final NationId brega = NationId.random();
    private final UUID alice = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();
    private final ClaimKey chunk = ClaimKey.of("minecraft:overworld", 3, -4);

    @BeforeEach
    void setUp() {
        // The packet caches its shared blocks between sends; each test starts from fresh state.
        WnSyncPacket.resetNationsBlockCacheForTests();
        // The claim ownership cache is cleared too, so claims from an earlier test cannot show up.
        WnSyncPacket.resetClaimsOwnershipCacheForTests();
        // The network implementation is installed before the packet is registered.
        WnNetworkIOImpl.install();
        WnSyncPacket.register(() -> null);
        server = new MinecraftServer(world);
        NationDirectory nations = new NationDirectory();
        state = new WnWorldState(nations, new ClaimStore(), new CaptureStore(), new DiplomacyStore(),
                new DomainEventBusImpl(), WnServerConfig.get());
        Nation.create(nations, avalon, "Avalon", alice);
        Nation.create(nations, brega, "Brega", UUID.randomUUID());
    }

    /** Sends the sync to a connected client player and returns what the client decoded. */
    private WnClientState sendTo(UUID id, String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, name));
        server.getPlayerList().placeNewPlayer(player);
        // Connecting the client lets the packet reach the client side, where it is decoded.
        NetworkManager.connectClient(player);
        WnSyncPacket.sendToPlayer(player, state);
        // WnClientState.get returns the shared client state that the packet was decoded into.
        return WnClientState.get();
    }

    @Test
    void aMembersClientSeesItsNationRosterRolesClaimsAndRelations() {
        Nation nation = state.nations().findById(avalon).orElseThrow();
        nation.addMember(state.nations(), bob);
        nation.createRole("Marshal", Set.of(NationPermission.DECLARE_WAR));
        // Bob is moved to the new role by its id, which is looked up by name.
        nation.setRole(state.nations(), bob, nation.roles().byName("Marshal").orElseThrow().id());
        nation.setDescription("By the sea");
        state.playerNames().put(bob, "Bob", 0L);
        state.claims().claim(chunk, avalon);
        state.diplomacy().declareEnemy(avalon, brega);
        // Brega starts capturing Avalon's claimed chunk, and the capture is advanced once, so the
        // fraction checked below is the server's value after one step.
        state.captures().start(chunk, brega, 4);
        state.captures().advance(chunk);

        WnClientState client = sendTo(alice, "Alice");

        assertTrue(client.inNation());
        assertEquals(Optional.of(avalon.value()), client.ownNationId());
        assertTrue(client.ownIsLeader());
        // The expected set is taken from the server's own can(), so a change to the leader's
        // default permissions needs no edit here.
        EnumSet<NationPermission> leaderCan = EnumSet.noneOf(NationPermission.class);
        for (NationPermission p : NationPermission.values()) {
            if (nation.can(alice, p)) leaderCan.add(p);
        }
        assertEquals(leaderCan, client.ownPermissions());
        WnClientState.MemberEntry bobEntry = client.members().stream()
                .filter(m -> m.playerId().equals(bob)).findFirst().orElseThrow();
        assertEquals("Bob", bobEntry.playerName());
        assertEquals("Marshal", bobEntry.roleName());
        assertFalse(bobEntry.leader());

        // The client knows both nations, not only Alice's own.
        assertEquals(2, client.knownNations().size());
        // Bob's nation is looked up by player on the client.
        WnClientState.NationEntry entry = client.nationOfPlayer(bob).orElseThrow();
        assertEquals("Avalon", entry.name());
        // There are two members: Alice and Bob.
        assertEquals(2, entry.memberCount());
        // There is one claim: the chunk claimed above.
        assertEquals(1, entry.claimCount());
        assertEquals("By the sea", entry.description());
        assertTrue(entry.roleByName("Marshal").orElseThrow().has(NationPermission.DECLARE_WAR));
        // The owner lookup uses the same dimension and chunk coordinates as the claim.
        assertEquals(Optional.of(avalon.value()), client.ownerAt("minecraft:overworld", 3, -4));
        // The relation list holds exactly one entry, Brega as ENEMY.
        assertEquals(List.of(new WnClientState.RelationEntry(brega.value(), RelationState.ENEMY)), client.relations());
        WnClientState.CaptureEntry capture = client.activeCaptures().get(0);
        assertEquals(brega.value(), capture.capturerNationId());
        // The client's fraction must equal the server's exactly.
        assertEquals(state.captures().get(chunk).orElseThrow().fraction(), capture.fraction());
    }

    @Test
    void aClientOutsideANationSeesItsInvitesAndApplications() {
        UUID dave = UUID.randomUUID();
        // The argument orders differ: invites take the player, then the nation, while join
        // requests take the nation, then the player.
        state.pendingInvites().add(dave, avalon);
        state.joinRequests().add(brega, dave);

        WnClientState client = sendTo(dave, "Dave");

        assertFalse(client.inNation());
        assertTrue(client.members().isEmpty());
        // The invite carries the inviting nation's name along with its id.
        assertEquals(List.of(new WnClientState.InviteEntry(avalon.value(), "Avalon")), client.pendingInvites());
        // Dave's request to join Brega shows up among his applied nations.
        assertEquals(List.of(brega.value()), client.ownAppliedNations());
        assertEquals(2, client.knownNations().size());
    }
}
