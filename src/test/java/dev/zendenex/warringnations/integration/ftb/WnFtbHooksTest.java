/*
 * Drives the hooks the server mixins call against a world whose nations and claims live in FTB
 * teams and FTB chunk claims. Before each test a server is made current, the config loads from a
 * file in the temp world, and a world state over FtbNations and FtbClaims is handed to WnFtbHooks
 * through a supplier. Avalon and Brega are then founded, each with one chunk. The hooks read the
 * state through the supplier, so a null supplier gives their no-state answers. Explosion record,
 * supplier and current server are static, hence the after-each reset.
 */
package dev.zendenex.warringnations.integration.ftb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.ftb.mods.ftbchunks.api.event.ClaimedChunkEvent;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimOrigin;
import dev.zendenex.warringnations.config.WnServerConfig;
import dev.zendenex.warringnations.diplomacy.DiplomacyStore;
import dev.zendenex.warringnations.event.DomainEventBusImpl;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationContext;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationPolicy;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationPolicyRegistry;
import dev.zendenex.warringnations.village.VillageId;
import dev.zendenex.warringnations.war.CaptureStore;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.composable.ComposableWarState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The hooks the server mixins call (claim protection, explosion, piston, claim caps, claim and
 * invite permission), over a world state built like the mod's: FTB-backed nations and claims.
 */
class WnFtbHooksTest {

    @TempDir
    Path world;

    private MinecraftServer server;
    private WnWorldState state;
    private ServerLevel overworld;
    private ServerPlayer alice;   // leads Avalon
    private ServerPlayer bob;     // plain member of Avalon
    private ServerPlayer carol;   // leads Brega
    private ServerPlayer dave;    // no nation
    private NationId avalon;
    private NationId brega;
    // Chunk (0,0) is Avalon's, chunk (1,0) Brega's, chunk (5,5) unclaimed.
    private final BlockPos inAvalon = new BlockPos(8, 64, 8);
    /**
     * Block x 24 shifted right by 4 is chunk 1, and x 88 is chunk 5.
     */
    private final BlockPos inBrega = new BlockPos(24, 64, 8);
    private final BlockPos wild = new BlockPos(88, 64, 88);

    @BeforeEach
    void setUp() {
        server = new MinecraftServer(world);
        ServerLifecycleHooks.setCurrentServer(server);
        overworld = server.overworld();
        // The config test later rewrites and reloads this same file, so both must use this path.
        WnServerConfig.SPEC.load(world.resolve("serverconfig/warringnations-server.toml"));
        // Nations and claims are stored in FTB teams and claims, reached through the server
        // supplier.
        state = new WnWorldState(new FtbNations(() -> server), new FtbClaims(() -> server), new CaptureStore(),
                new DiplomacyStore(), new DomainEventBusImpl(), WnServerConfig.get());
        // The hooks receive the state through a supplier rather than the state itself, so a later
        // install can swap it out.
        WnFtbHooks.install(() -> state);
        alice = online("Alice");
        bob = online("Bob");
        carol = online("Carol");
        dave = online("Dave");
        avalon = found(alice, "Avalon", 0, 0);
        brega = found(carol, "Brega", 1, 0);
        // Bob's membership gives Avalon two members, which the claim-cap test relies on.
        nation(avalon).addMember(state.nations(), bob.getUUID());
    }

    @AfterEach
    void tearDown() {
        // endExplosion clears any explosion a test left recorded; the explosion test ends with one
        // still begun.
        WnFtbHooks.endExplosion();
        WnFtbHooks.install(() -> null);
        ServerLifecycleHooks.setCurrentServer(null);
    }

    private ServerPlayer online(String name) {
        ServerPlayer player = new ServerPlayer(server, overworld, new GameProfile(UUID.randomUUID(), name));
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    private NationId found(ServerPlayer leader, String name, int chunkX, int chunkZ) {
        // The nation id is minted from the leader and the name, and the same id names the nation's
        // FTB team, as team() relies on.
        NationId id = state.nations().mintNationId(leader.getUUID(), name);
        Nation.create(state.nations(), id, name, leader.getUUID());
        // Each nation starts with one player claim, so the protection checks have owned land to
        // test.
        state.claims().claim(chunk(chunkX, chunkZ), id, ClaimOrigin.PLAYER, leader.getUUID());
        return id;
    }

    private Nation nation(NationId id) {
        return state.nations().findById(id).orElseThrow();
    }

    private static ClaimKey chunk(int x, int z) {
        return ClaimKey.of("minecraft:overworld", x, z);
    }

    private static ChunkDimPos ftbPos(BlockPos pos) {
        // Shifting right by 4 turns block coordinates into chunk coordinates and floors negatives,
        // e.g. x 24 into chunk 1 and x -1 into chunk -1.
        return new ChunkDimPos(Level.OVERWORLD, pos.getX() >> 4, pos.getZ() >> 4);
    }

    private static Team team(NationId id) {
        // The FTB team is looked up by the nation id's value, so a nation and its team share that
        // id.
        return FTBTeamsAPI.api().getManager().getTeamByID(id.value()).orElseThrow();
    }

    private void war(NationId attacker, NationId defender) {
        // Tests use wars in both directions, and the null-actor explosion below shows a defender
        // counting as at war too: it starts in Avalon and may enter Brega.
        state.composableWars().add(new ComposableWarState(WarId.random(), attacker, defender, "conquest"));
    }

    private static PistonStructureResolver pushes(BlockPos... blocks) {
        // The resolver takes pushed blocks first and destroyed blocks second, as the breaking case
        // shows.
        return new PistonStructureResolver(List.of(blocks), List.of());
    }

    /** WarClaimProtectionMixin, second branch: an ALLOW from the claim policy lifts FTB's protection. */
    @Test
    void claimInteractionIsAllowedForMembersAlliesEnemiesAtWarAndOperators() {
        // Own land and unclaimed land are open; outsiders, a neutral nation's leader and a
        // non-player entity are refused.
        assertTrue(WnFtbHooks.allowsWarInteraction(alice, inAvalon), "own land");
        assertTrue(WnFtbHooks.allowsWarInteraction(dave, wild), "unclaimed land");
        assertFalse(WnFtbHooks.allowsWarInteraction(dave, inAvalon), "outsider");
        assertFalse(WnFtbHooks.allowsWarInteraction(carol, inAvalon), "neutral nation");
        assertFalse(WnFtbHooks.allowsWarInteraction(new Entity(overworld, UUID.randomUUID()), inAvalon), "not a player");

        // At permission level 2, Dave passes even on Avalon's land.
        dave.setPermissionLevel(2);
        assertTrue(WnFtbHooks.allowsWarInteraction(dave, inAvalon), "operator bypass");

        // An alliance counts only after one side requests it and the other accepts.
        state.diplomacy().requestAlly(brega, avalon);
        state.diplomacy().acceptAlly(avalon, brega);
        assertTrue(WnFtbHooks.allowsWarInteraction(carol, inAvalon), "ally");
        Nation own = nation(avalon);
        own.setAllowAllyBuild(false);
        // The changed nation is stored back with add before the check, since the hook reads
        // nations from the directory.
        state.nations().add(own);
        assertFalse(WnFtbHooks.allowsWarInteraction(carol, inAvalon), "ally building switched off");

        // Returning to neutral ends the alliance before the war starts, so the next pass comes
        // from the war alone.
        state.diplomacy().resetToNeutral(avalon, brega);
        war(brega, avalon);
        assertTrue(WnFtbHooks.allowsWarInteraction(carol, inAvalon), "at war");

        // A vassal whose kind exposes it to its overlord's wars is open to the overlord's enemy.
        ServerPlayer erin = online("Erin");
        // Caer owns chunk (3,0), which holds inCaer: x 56 shifted right by 4 is 3.
        NationId caer = found(erin, "Caer", 3, 0);
        // This kind answers true for every context, so a vassal of it is exposed to its overlord's
        // wars.
        SubordinationPolicyRegistry.register("test_vassal", new SubordinationPolicy() {
            @Override
            public boolean parentWarExposesSubordinateTerritory(SubordinationContext context) {
                return true;
            }
        });
        BlockPos inCaer = new BlockPos(56, 64, 8);
        assertFalse(WnFtbHooks.allowsWarInteraction(alice, inCaer));
        // Making Caer Brega's vassal of that kind opens it to Alice, since Brega is at war with
        // Avalon.
        state.subordination().establish(caer, brega, "test_vassal");
        assertTrue(WnFtbHooks.allowsWarInteraction(alice, inCaer), "vassal of an enemy at war");
        // The policy registry is static; resetting it keeps the test kind out of other tests.
        SubordinationPolicyRegistry.reset();

        WnFtbHooks.install(() -> null);
        // Once the supplier yields null, even the owner's leader is refused on their own land.
        assertFalse(WnFtbHooks.allowsWarInteraction(alice, inAvalon), "no world state yet");
    }

    /** WarClaimProtectionMixin, first branch: a village chunk is locked to its members and operators. */
    @Test
    void villageChunksDenyOutsidersEvenAtWar() {
        // Bob founds Oakdale for Avalon on chunk (5,5), so the "wild" position now lies in a
        // village chunk.
        state.villages().found(VillageId.random(), "Oakdale", bob.getUUID(), avalon, chunk(5, 5), state.claims(), 0L);
        war(brega, avalon);
        // Inside the village chunk only village members and operators pass. Carol, an enemy at
        // war, is denied. So is Alice, Avalon's leader but not a village member, while Bob passes.
        assertTrue(WnFtbHooks.villageDeniesInteraction(carol, wild), "enemy at war");
        assertTrue(WnFtbHooks.villageDeniesInteraction(alice, wild), "non-member of the village");
        assertFalse(WnFtbHooks.villageDeniesInteraction(bob, wild), "village member");
        // A chunk with no village is not denied by this check, even for an enemy at war.
        assertFalse(WnFtbHooks.villageDeniesInteraction(carol, inAvalon), "not a village chunk");
        alice.setPermissionLevel(2);
        assertFalse(WnFtbHooks.villageDeniesInteraction(alice, wild), "operator");
    }

    /** WnExplosionContextMixin + WarExplosionProtectionMixin: only a recorded explosion from an enemy at war gets through. */
    @Test
    void explosionsBreakClaimsOnlyWhileAWarringActorsExplosionIsRecorded() {
        // Carol's TNT at (24,64,8) starts in Brega's chunk (1,0).
        Explosion carolsTnt = new Explosion(new Vec3(24, 64, 8), carol);
        ChunkDimPos avalonChunk = ftbPos(inAvalon);
        assertFalse(WnFtbHooks.allowsWarExplosion(avalonChunk), "no explosion recorded");

        // beginExplosion records this explosion for the checks that follow, until endExplosion or
        // another begin.
        WnFtbHooks.beginExplosion(overworld, carolsTnt);
        // A recorded explosion alone is not enough while Brega and Avalon are at peace.
        assertFalse(WnFtbHooks.allowsWarExplosion(avalonChunk), "not at war");
        war(brega, avalon);
        assertTrue(WnFtbHooks.allowsWarExplosion(avalonChunk), "at war");
        assertFalse(WnFtbHooks.allowsWarExplosion(ftbPos(wild)), "unclaimed chunks are FTB's business");
        WnFtbHooks.endExplosion();
        assertFalse(WnFtbHooks.allowsWarExplosion(avalonChunk), "explosion over");

        // Without a player behind it, the explosion acts for the owner of the chunk it started in.
        WnFtbHooks.beginExplosion(overworld, new Explosion(new Vec3(8, 64, 8), null));
        assertTrue(WnFtbHooks.allowsWarExplosion(avalonChunk), "inside its own land");
        assertTrue(WnFtbHooks.allowsWarExplosion(ftbPos(inBrega)), "spilling into the enemy's land");
        // A new begin replaces the record without an endExplosion; this one starts in unclaimed
        // chunk (5,5), so no nation stands behind it.
        WnFtbHooks.beginExplosion(overworld, new Explosion(new Vec3(88, 64, 88), null));
        assertFalse(WnFtbHooks.allowsWarExplosion(avalonChunk), "from the wild");
    }

    /** WarPistonProtectionMixin: every pushed or destroyed block must land in wild, own or enemy-at-war land. */
    @Test
    void pistonsPushAcrossBordersOnlyIntoEnemiesAtWar() {
        // The piston at x 15 stands in Avalon's chunk 0; x 14 stays in chunk 0, while x 16 crosses
        // into Brega's chunk 1.
        BlockPos piston = new BlockPos(15, 64, 8);
        // Pushing into own land and into the wild in one move is allowed.
        assertTrue(WnFtbHooks.allowsWarPiston(overworld, piston, pushes(new BlockPos(14, 64, 8), wild)));
        assertFalse(WnFtbHooks.allowsWarPiston(overworld, piston, pushes(new BlockPos(16, 64, 8))), "into Brega");
        assertFalse(WnFtbHooks.allowsWarPiston(overworld, piston,
                new PistonStructureResolver(List.of(), List.of(new BlockPos(16, 64, 8)))), "breaking in Brega");
        // Expected refusal: the piston and its target both lie in unclaimed chunk (5,5).
        assertFalse(WnFtbHooks.allowsWarPiston(overworld, wild, pushes(new BlockPos(89, 64, 88))), "wild piston");
        war(avalon, brega);
        // Once Avalon is at war with Brega, the same push into Brega is allowed.
        assertTrue(WnFtbHooks.allowsWarPiston(overworld, piston, pushes(new BlockPos(16, 64, 8))), "at war");
    }

    /** ChunkTeamDataLimitMixin: nation cap, solo cap, no cap for other teams, cap lifted during a war capture. */
    @Test
    void claimCapsFollowTheTeamKindAndLiftDuringWarCapture() throws Exception {
        Team avalonTeam = team(avalon);
        // Avalon's cap must equal the nation's own claimCap under the current config.
        assertEquals(OptionalInt.of(nation(avalon).claimCap(state.config())), WnFtbHooks.claimCapFor(avalonTeam));
        assertEquals(OptionalInt.of(16), WnFtbHooks.claimCapFor(avalonTeam), "8 per member, two members");
        Team davesOwn = FTBTeamsAPI.api().getManager().getTeamForPlayerID(dave.getUUID()).orElseThrow();
        // Dave's personal team gets the solo cap, which is 1 in the default config.
        assertEquals(OptionalInt.of(1), WnFtbHooks.claimCapFor(davesOwn), "solo cap");
        Team party = FTBTeamsAPI.api().getManager().createPartyTeam(online("Finn"), "Wanderers", null, null);
        assertEquals(OptionalInt.empty(), WnFtbHooks.claimCapFor(party), "a party that is no nation");
        assertFalse(WnFtbHooks.isDimensionExcluded("minecraft:overworld"));

        List<Boolean> gateDuringClaims = new ArrayList<>();
        // The listener records whether the war-capture gate is open at each claim event.
        ClaimedChunkEvent.After listener = (source, claimed) -> gateDuringClaims.add(WarCaptureGate.isActive());
        ClaimedChunkEvent.AFTER_CLAIM.register(listener);
        try {
            // The ordinary claim runs with the gate closed and the capture with it open, giving
            // [false, true].
            state.claims().claim(chunk(0, 1), avalon, ClaimOrigin.PLAYER, alice.getUUID());
            state.claims().capture(chunk(1, 0), avalon);
        } finally {
            // Unregistering in finally keeps the listener off the static event after this test,
            // even if a claim throws.
            ClaimedChunkEvent.AFTER_CLAIM.unregister(listener);
        }
        assertEquals(List.of(false, true), gateDuringClaims);
        // The gate must close again after the capture, and chunk (1,0) now belongs to Avalon
        // despite Brega's earlier claim.
        assertFalse(WarCaptureGate.isActive());
        assertEquals(Optional.of(avalon), state.claims().owner(chunk(1, 0)));
    }

    /** ChunkTeamDataLimitMixin and the explosion/piston hooks read their switches from the server config file. */
    @Test
    void theConfigFileExcludesDimensionsAndSwitchesEnvironmentProtectionOff() throws Exception {
        Path file = world.resolve("serverconfig/warringnations-server.toml");
        // The settings are rewritten as text, so each default line must match exactly, or replace
        // leaves it unchanged.
        String toml = Files.readString(file)
                .replace("excludedDimensions = []", "excludedDimensions = [\"minecraft:the_nether\"]")
                .replace("claimEnvironmentProtection = true", "claimEnvironmentProtection = false")
                .replace("soloClaimCap = 1", "soloClaimCap = 3");
        Files.writeString(file, toml);
        // Reloading the spec from the edited file is what lets the hooks see the new values.
        WnServerConfig.SPEC.load(file);

        assertTrue(WnFtbHooks.isDimensionExcluded("minecraft:the_nether"));
        assertFalse(WnFtbHooks.isDimensionExcluded("minecraft:overworld"));
        Team davesOwn = FTBTeamsAPI.api().getManager().getTeamForPlayerID(dave.getUUID()).orElseThrow();
        assertEquals(OptionalInt.of(3), WnFtbHooks.claimCapFor(davesOwn));
        war(brega, avalon);
        WnFtbHooks.beginExplosion(overworld, new Explosion(new Vec3(24, 64, 8), carol));
        // With environment protection off, Carol's war explosion into Avalon is refused even
        // though Brega is at war with Avalon.
        assertFalse(WnFtbHooks.allowsWarExplosion(ftbPos(inAvalon)));
        // Likewise, the piston at x 16 in Brega pushing into Avalon at x 15 is refused.
        assertFalse(WnFtbHooks.allowsWarPiston(overworld, new BlockPos(16, 64, 8), pushes(new BlockPos(15, 64, 8))));
    }

    /** WnClaimPermissionMixin and WnInvitePermissionMixin: the member's role decides; non-nation teams are not gated. */
    @Test
    void rolesGateClaimingUnclaimingAndInvites() {
        Team avalonTeam = team(avalon);
        // Block (8,64,24) lies in chunk (0,1), which is unclaimed.
        ChunkDimPos next = ftbPos(new BlockPos(8, 64, 24));
        assertTrue(WnFtbHooks.canModifyClaim(alice, avalonTeam, NationPermission.CLAIM_LAND, next), "leader");
        assertFalse(WnFtbHooks.canModifyClaim(bob, avalonTeam, NationPermission.CLAIM_LAND, next), "member");
        // A plain member may not unclaim Avalon's own chunk either.
        assertFalse(WnFtbHooks.canModifyClaim(bob, avalonTeam, NationPermission.UNCLAIM_LAND, ftbPos(inAvalon)));
        Team davesOwn = FTBTeamsAPI.api().getManager().getTeamForPlayerID(dave.getUUID()).orElseThrow();
        // Dave's own team is no nation, so the role check lets him through.
        assertTrue(WnFtbHooks.canModifyClaim(dave, davesOwn, NationPermission.CLAIM_LAND, next), "not a nation");

        assertEquals(Optional.of(true), WnFtbHooks.canInvite(alice));
        assertEquals(Optional.of(false), WnFtbHooks.canInvite(bob));
        // Empty means the hook gives no answer and FTB's own rule applies.
        assertEquals(Optional.empty(), WnFtbHooks.canInvite(dave), "no nation: FTB decides");

        Nation own = nation(avalon);
        // Giving Bob Avalon's Officer role and storing the nation back grants him claim, unclaim
        // and invite rights.
        own.setRole(state.nations(), bob.getUUID(), own.roles().byName("Officer").orElseThrow().id());
        state.nations().add(own);
        assertTrue(WnFtbHooks.canModifyClaim(bob, avalonTeam, NationPermission.CLAIM_LAND, next), "officer");
        assertTrue(WnFtbHooks.canModifyClaim(bob, avalonTeam, NationPermission.UNCLAIM_LAND, ftbPos(inAvalon)));
        assertEquals(Optional.of(true), WnFtbHooks.canInvite(bob));

        WnFtbHooks.install(() -> null);
        // With no state, canInvite gives no answer, so FTB decides even for a nation leader.
        assertEquals(Optional.empty(), WnFtbHooks.canInvite(alice), "no world state yet");
    }
}
