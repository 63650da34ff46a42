/*
 * Covers what the mod does to nations as server ticks pass rather than as commands run: claim
 * release after disbanding, role expiry, season wipes and history sampling. Each test runs a
 * server on its own world with its own config through HostScript and moves time forward with "tick
 * N" lines. Results are read from the printed output or through the API inside Runnable steps. The
 * api(), server() and playerId() helpers reach into the running server, so they only work inside
 * those steps.
 */
package dev.zendenex.warringnations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.api.HistorySnapshotView;
import dev.zendenex.warringnations.api.NationActionResult;
import dev.zendenex.warringnations.api.WarringNationsAPI;
import dev.zendenex.warringnations.api.WnApi;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the server ticks do to nations: gradual claim release, role expiry, season wipe, history samples. */
class NationTickTest {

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
        // Fails fast if the API is not available, which is the case when no server is running.
        return WnApi.get().orElseThrow();
    }

    private static MinecraftServer server() {
        return ServerLifecycleHooks.getCurrentServer();
    }

    private static UUID playerId(String name) {
        // The named player must be online, so the script's "join" line for them has to come first.
        return server().getPlayerList().getPlayerByName(name).getUUID();
    }

    @Test
    void aDisbandedNationsClaimsAreReleasedAFewPerTickBeforeTheNationGoes() throws IOException {
        // With one chunk released per tick, the two claims take two ticks. Alice claims her spawn
        // chunk, then teleports to x 20, which is chunk x 1 (20 >> 4), and claims a second chunk.
        // After the first tick, one claim is left. After the second tick, the last claim is
        // released and the nation is gone. The second "disband" tests the refusal while release is
        // under way.
        String out = run("release", "[history]\n\tclaimReleaseChunksPerTick = 1\n",
                "join Alice",
                "as Alice nation create Alpha", "nation approve Alice",
                "as Alice claim", "tp Alice 20 4", "as Alice claim",
                "as Alice nation disband",
                "as Alice nation disband",
                "tick 1",
                "claim list Alpha",
                "tick 1",
                "claim list Alpha");
        assertTrue(out.contains("[Alice] Nation disbanded; releasing 2 claim(s)."), out);
        assertTrue(out.contains("[Alice] This nation is already disbanding"), out);
        assertTrue(out.contains("[Server] Claims for Alpha (1):"), out);
        assertTrue(out.contains("[Server] Nation not found: Alpha"), out);
    }

    @Test
    void aRoleGivenWithAnExpiryRevertsToTheLowestRankOnTheTickItLapses() throws IOException {
        NationActionResult[] assigned = new NationActionResult[1];
        // The role expires at the current tick + 100. After "tick 99" the expiry has not been
        // reached, so Bob is still an officer. The next tick reaches it, and he reverts to member.
        // This assumes no ticks pass between the step and the following lines.
        String out = run("roles", "",
                "join Alice", "join Bob",
                "as Alice nation create Alpha", "nation approve Alice",
                "as Alice nation invite Bob", "as Bob nation accept",
                (Runnable) () -> assigned[0] = api().setMemberRoleWithExpiry(
                        playerId("Alice"), playerId("Bob"), "Officer", server().getTickCount() + 100L),
                "as Alice nation roster",
                "tick 99",
                "as Alice nation roster",
                "tick 1",
                "as Alice nation roster");
        assertEquals(NationActionResult.OK, assigned[0]);
        int first = out.indexOf("[OFFICER] Bob");
        // The search starts after the first match, so it finds the second roster's officer line,
        // not the same one again.
        int second = out.indexOf("[OFFICER] Bob", first + 1);
        assertTrue(first >= 0 && second > first, out);
        // Searching from the second officer line means a member line only counts if the third
        // roster printed it.
        assertTrue(out.indexOf("[MEMBER] Bob", second) > second, out);
    }

    @Test
    void aSeasonWipeArchivesTheStandingsAndResetsTreasuriesAndClaims() throws IOException {
        // Alpha enters the wipe with 500 in its treasury and one claim, so the archived standings
        // and the reset can both be seen in the output.
        String out = run("season", "",
                "join Alice",
                "as Alice nation create Alpha", "nation approve Alice",
                "nation treasury add Alpha 500",
                "as Alice claim",
                "season wipe",
                "tick 1",
                "season status",
                "as Alice nation info");
        assertTrue(out.contains("[Server] Season 1 archived and wiped. Now in season 2."), out);
        assertTrue(out.contains("Current season: 2"), out);
        // The archive keeps Alpha's pre-wipe claim count of 1, while the live nation info below
        // shows the treasury and claims reset to zero.
        assertTrue(out.contains("Last archived season #1 top nations:\n  Alpha - 1 claims, "), out);
        assertTrue(out.contains("Treasury: 0"), out);
        assertTrue(out.contains("Claims: 0/"), out);
    }

    @Test
    void nationSizeIsSampledOnTheHistoryTickAtMostHourly() throws IOException {
        List<HistorySnapshotView> history = new ArrayList<>();
        // After 12000 ticks, the nation's full history (time range 0 to Long.MAX_VALUE) must hold
        // exactly one sample. That sample records the state at sampling time: two members and one
        // claim.
        run("history", "",
                "join Alice", "join Bob",
                "as Alice nation create Alpha", "nation approve Alice",
                "as Alice nation invite Bob", "as Bob nation accept",
                "as Alice claim",
                "tick 12000",
                (Runnable) () -> history.addAll(api().historyOf(
                        api().nationOf(playerId("Alice")).orElseThrow().id(), 0L, Long.MAX_VALUE)));
        assertEquals(1, history.size(), history.toString());
        assertEquals(1, history.get(0).claimCount());
        assertEquals(2, history.get(0).memberCount());
    }
}
