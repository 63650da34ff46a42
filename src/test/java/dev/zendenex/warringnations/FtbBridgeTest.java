/*
 * Checks that parties and claims made through FTB Teams' and FTB Chunks' own APIs, rather than the
 * mod's commands, reach the nation layer and its events. It also checks that every WnPermission
 * node is registered with NeoForge's PermissionAPI, which then answers the mod's checks. One host
 * is built for the class, and each test runs a server on a world of its own through HostScript.
 * Runnable steps in each script call into the live server between console lines. Their results
 * leave the lambda through one-element arrays or lists, because lambdas can only capture
 * effectively final locals.
 */
package dev.zendenex.warringnations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.zendenex.warringnations.api.WnEvents;
import dev.zendenex.warringnations.permission.WnPermission;
import dev.zendenex.warringnations.permission.WnPermissions;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FTB Teams parties and FTB Chunks claims made through FTB's own API become the nation's; permission nodes. */
class FtbBridgeTest {

    @TempDir
    static Path gameDir;
    /**
     * Shared by every run; runWithConfig resets it before each server starts, so each test sees
     * only its own output.
     */
    private static final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private static ConsoleHost host;

    @BeforeAll
    static void startHost() throws Exception {
        // Built once; each test's run starts and stops a fresh server on this same host.
        host = new ConsoleHost(WarringNations.class.getName(), List.of("impactor"), gameDir,
                new PrintStream(buffer, true, StandardCharsets.UTF_8));
    }

    /** Runs one server on a world of its own, with {@code toml} as the server config file; returns what it printed. */
    private static String run(String world, String toml, Object... script) throws IOException {
        // The config file exists only for the duration of this run and is deleted afterwards, so
        // one test's settings do not leak into the next.
        return HostScript.runWithConfig(host, gameDir, buffer, world, toml, script);
    }

    private static ServerPlayer player(String name) {
        // Looks the player up among those currently online, so the script must already have
        // handled that player's "join" line.
        return ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayerByName(name);
    }

    /** Runs an FTB API call that may refuse with a command error. */
    private interface FtbCall {
        void run() throws CommandSyntaxException;
    }

    /**
     * Wraps the call as a Runnable, the only kind of in-process step HostScript runs.
     */
    private static Runnable ftb(FtbCall call) {
        return () -> {
            try {
                call.run();
            } catch (CommandSyntaxException e) {
                // Rethrown unchecked so that a refusal from FTB surfaces as an error instead of
                // being swallowed.
                throw new IllegalStateException(e);
            }
        };
    }

    @Test
    void aPartyCreatedInFtbTeamsBecomesANationAndAPartyJoinJoinsIt() throws IOException {
        PartyTeam[] party = new PartyTeam[1];
        // With approval turned off, the party is expected to become a nation without a "nation
        // approve" line. Bob then joins through the party itself, after one server tick.
        String out = run("party", "[war]\n\trequireNationApproval = false\n",
                "join Alice", "join Bob",
                ftb(() -> party[0] = FTBTeamsAPI.api().getManager()
                        .createPartyTeam(player("Alice"), "Wanderers", "Roaming folk", null)),
                "tick 1",
                ftb(() -> party[0].join(player("Bob"), player("Bob").getGameProfile())),
                "as Bob nation info");
        assertTrue(out.contains("[Alice] [Nations] Bob joined the nation."), out);
        // The trailing newline requires the heading to end right after the nation name, which here
        // is the party's name.
        assertTrue(out.contains("[Bob] === Wanderers ===\n"), out);
        assertTrue(out.contains("Members: 2 |"), out);
    }

    @Test
    void aChunkClaimedInFtbChunksByANationsTeamIsAnnouncedAsTheNationsClaim() throws IOException {
        List<WnEvents.ClaimChanged> changes = new ArrayList<>();
        // Subscribed before the server starts, so every ClaimChanged event posted during the run
        // is collected.
        WnEvents.subscribe(WnEvents.ClaimChanged.class, changes::add);
        UUID[] alpha = new UUID[1];
        String out = run("claim", "",
                "join Alice",
                "as Alice nation create Alpha", "nation approve Alice",
                (Runnable) () -> {
                    // After approval, Alice's FTB team is looked up. Its id is later compared with
                    // the nation id in the claim event, so the test expects the two ids to be the
                    // same.
                    Team team = FTBTeamsAPI.api().getManager().getTeamForPlayerID(player("Alice").getUUID()).orElseThrow();
                    alpha[0] = team.getId();
                    FTBChunksAPI.api().getManager().getOrCreateData(team)
                            .claim(player("Alice").createCommandSourceStack(), new ChunkDimPos(Level.OVERWORLD, 5, 5), false);
                },
                "claim list Alpha");
        assertTrue(out.contains("[Server] Claims for Alpha (1):\n  minecraft:overworld (5, 5)"), out);
        // The nation's own listeners (here an add-on's, through the API) hear of the claim.
        assertEquals(List.of(new WnEvents.ClaimChanged("minecraft:overworld", 5, 5, alpha[0])), changes);
    }

    @Test
    void everyWnNodeIsRegisteredWithThePermissionApiWhichAnswersTheChecks() throws IOException {
        List<String> registered = new ArrayList<>();
        // Slots in order: Alice on an admin node, Bob on the same admin node, and Bob on a
        // gameplay node.
        boolean[] answers = new boolean[3];
        run("perms", "",
                "join Alice 4", "join Bob",
                (Runnable) () -> {
                    PermissionAPI.getActivePermissionHandler().getRegisteredNodes().stream()
                            .map(PermissionNode::getNodeName).forEach(registered::add);
                    answers[0] = WnPermissions.check(player("Alice"), WnPermission.ADMIN_KOTH);
                    answers[1] = WnPermissions.check(player("Bob"), WnPermission.ADMIN_KOTH);
                    answers[2] = WnPermissions.check(player("Bob"), WnPermission.CLAIM);
                });
        // containsAll is used because the handler may also list nodes registered by other mods.
        assertTrue(registered.containsAll(Arrays.stream(WnPermission.values()).map(WnPermission::node).toList()),
                registered.toString());
        assertTrue(answers[0], "operator, admin node");
        assertTrue(!answers[1], "player, admin node");
        assertTrue(answers[2], "player, gameplay node");
    }
}
