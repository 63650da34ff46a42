/*
 * Checks effects that keep running on later ticks after the triggering action: tribute charged
 * under peace terms, a village siege completing, and governance memberships lapsing. Each test
 * runs a server on its own world and config through HostScript and mixes console lines with
 * Runnable steps that call the API in the live server. Inputs the server reads at startup are
 * written to disk before the run: saved village data for the siege test and a procedure file for
 * the governance test.
 */
package dev.zendenex.warringnations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.api.GovMembershipView;
import dev.zendenex.warringnations.api.GovProposalView;
import dev.zendenex.warringnations.api.WarringNationsAPI;
import dev.zendenex.warringnations.api.WnApi;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.save.VillageSavedData;
import dev.zendenex.warringnations.village.Village;
import dev.zendenex.warringnations.village.VillageId;
import dev.zendenex.warringnations.village.VillageStore;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Ticks that keep running after the fact: tribute from peace terms, village sieges, governance. */
class OngoingTickTest {

    @TempDir
    static Path gameDir;
    private static final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private static ConsoleHost host;

    @BeforeAll
    static void startHost() throws Exception {
        host = new ConsoleHost(WarringNations.class.getName(), List.of("impactor"), gameDir,
                new PrintStream(buffer, true, StandardCharsets.UTF_8));
    }

    /** Runs one server on a world of its own, with {@code toml} as the server config file; returns what it printed. */
    private static String run(String world, String toml, Object... script) throws IOException {
        return HostScript.runWithConfig(host, gameDir, buffer, world, toml, script);
    }

    private static WarringNationsAPI api() {
        return WnApi.get().orElseThrow();
    }

    private static MinecraftServer server() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    private static UUID playerId(String name) {
        return server().getPlayerList().getPlayerByName(name).getUUID();
    }

    /** The id the console host gives an offline-mode player. */
    private static UUID offlineId(String name) {
        // A name-based (MD5, version 3) UUID is deterministic, so the village can be given Vera's
        // id before she has joined. The id matches hers once she does join.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void tributeAgreedInPeaceTermsIsChargedEveryInterval() throws IOException {
        // Beta starts with 1000 and Alpha with nothing. After the peace terms, the first "nation
        // info" comes 99 ticks later and is expected to show Beta still at 1000. One more tick
        // completes the 100-tick interval. Beta's info is then expected to show 700, and Alpha's,
        // printed last, 300.
        String out = run("tribute", "[negotiated]\n\ttributeIntervalTicks = 100\n",
                "join Alice", "join Carol",
                "as Alice nation create Alpha", "nation approve Alice",
                "as Carol nation create Beta", "nation approve Carol",
                "nation treasury add Beta 1000",
                "as Alice war declare Beta", "war approve Alpha", "tick 2400",
                "war setscore Alpha 80",
                "as Alice war propose-terms 0 0 30 false 0 Beta",
                "as Carol war accept-terms",
                "tick 99",
                "as Carol nation info",
                "tick 1",
                "as Carol nation info",
                "as Alice nation info");
        assertTrue(out.contains("[Carol] Peace treaty signed"), out);
        // The first occurrence of 1000 is the pre-charge balance; the later searches start from
        // it, so they only match text printed after it.
        int untouched = out.indexOf("Treasury: 1000");
        assertTrue(untouched >= 0, out);
        assertTrue(out.indexOf("Treasury: 700", untouched) > untouched, out);
        assertTrue(out.indexOf("Treasury: 300", untouched) > untouched, out);
    }

    @Test
    void aStandaloneVillageOutnumberedByANationFallsToItAfterTheSiege() throws IOException {
        // No command or API founds a village: the world comes with one from its saved data.
        VillageStore villages = new VillageStore();
        // The village id is fixed here so it can be looked up through the API during the run.
        VillageId oakdale = VillageId.random();
        // Vera is set as both the village's leader id and its only member.
        villages.restore(new Village(oakdale, "Oakdale", offlineId("Vera"), null, 0L), Set.of(offlineId("Vera")));
        // Chunk (2, 2) covers blocks 32 to 47 on both axes, so Alice's teleport to 40, 40 puts her
        // inside the village's claim.
        villages.restoreClaim(oakdale, ClaimKey.of("minecraft:overworld", 2, 2));
        CompoundTag root = new CompoundTag();
        // The encoded village store is nested under "data" and written as compressed NBT into the
        // "siege" world's data folder. The server loads it when run("siege") starts on that same
        // world.
        root.put("data", new VillageSavedData(villages).writeNbt(new CompoundTag()));
        Path data = gameDir.resolve("siege/data");
        Files.createDirectories(data);
        NbtIo.writeCompressed(root, data.resolve(VillageSavedData.ID + ".dat"));

        // Slots: the village's owner after 80 ticks, its owner after 100 ticks, and Alpha's id for
        // comparison.
        UUID[] owner = new UUID[3];
        // The siege is set to 5 seconds, which is 100 ticks at the game's 20 ticks per second.
        // After 80 ticks the village is expected to have no owning nation; 20 more ticks complete
        // the siege, and Alpha should own it.
        String out = run("siege", "[villages]\n\tvillagesEnabled = true\n\tvillageSiegeSeconds = 5\n",
                "join Alice", "join Vera",
                "as Alice nation create Alpha", "nation approve Alice",
                "tp Alice 40 40",
                "tick 80",
                (Runnable) () -> owner[0] = api().villageById(oakdale.value()).orElseThrow().owningNation(),
                "tick 20",
                (Runnable) () -> {
                    owner[1] = api().villageById(oakdale.value()).orElseThrow().owningNation();
                    owner[2] = api().nationOf(playerId("Alice")).orElseThrow().id();
                });
        assertTrue(out.contains("[Vera] [Nations] Alpha has laid siege to Oakdale!"), out);
        assertNull(owner[0]);
        assertEquals(owner[2], owner[1]);
        assertTrue(out.contains("[Alice] [Nations] Alpha captured the village Oakdale"), out);
    }

    @Test
    void aProposalPassesThroughItsProcedureAndATimedMembershipLapsesOnTick() throws IOException {
        // The procedure file must be on disk before the server starts; it is deleted in the
        // finally block so other worlds in this class do not load it.
        Path procedures = gameDir.resolve("config/warringnations/gov_procedures");
        Files.createDirectories(procedures);
        // The on_open hook passes the proposal only when exactly one vote has been cast. Bob's
        // vote is therefore cast before the hook is run by hand below.
        Files.writeString(procedures.resolve("coronation.json"), """
                {"id": "coronation", "hooks": {"on_open":
                  "if (voteCount == 1) { broadcast_message(\\"Long live the king\\"); resolve_proposal(passed); }"}}""");
        UUID[] ids = new UUID[2];
        List<GovProposalView> proposal = new ArrayList<>();
        List<List<GovMembershipView>> members = new ArrayList<>();
        String out;
        try {
            out = run("gov", "",
                    "join Alice", "join Bob",
                    "as Alice nation create Alpha", "nation approve Alice",
                    "as Alice nation invite Bob", "as Bob nation accept",
                    (Runnable) () -> {
                        // Both deadlines are relative to this tick: the membership lapses 40 ticks
                        // from now, and the proposal stays open for 1000 ticks, so only the
                        // membership expires during "tick 40".
                        long now = server().getTickCount();
                        UUID alpha = api().nationOf(playerId("Alice")).orElseThrow().id();
                        ids[0] = api().createGovEntity(alpha, "council", "Crown Council", null).orElseThrow();
                        api().grantGovMembership(ids[0], playerId("Bob"), false, "councillor", now + 40);
                        ids[1] = api().openGovProposal(ids[0], playerId("Alice"), false, "coronation", now + 1000)
                                .orElseThrow();
                        api().castGovVote(ids[1], playerId("Bob"), false, "yes", 1.0);
                        api().runGovProcedure(ids[1], "on_open");
                        // The proposal and membership list are captured right after the hook runs,
                        // before any further tick.
                        proposal.add(api().govProposal(ids[1]).orElseThrow());
                        members.add(api().govMembershipsOfEntity(ids[0]));
                    },
                    "tick 40",
                    (Runnable) () -> members.add(api().govMembershipsOfEntity(ids[0])));
        } finally {
            Files.delete(procedures.resolve("coronation.json"));
        }
        assertTrue(out.contains("[Bob] Long live the king"), out);
        assertEquals("passed", proposal.get(0).outcome());
        assertEquals(List.of("councillor"), members.get(0).stream().map(GovMembershipView::role).toList());
        // After 40 ticks, Bob's timed councillor membership has lapsed, leaving the entity with no
        // memberships.
        assertEquals(List.of(), members.get(1));
    }
}
