/*
 * Runs operator-only command roots from the console of a ConsoleHost given "impactor" in its list,
 * so the treasury command has a provider. The run helper replays a fixed preamble (Alice, Bob,
 * Dave and Op join, Alpha and Beta are created and approved), then the test's lines and "stop", on
 * its own named world under the temporary game directory. It returns everything printed, and tests
 * search that text for lines prefixed with the speaker in brackets.
 */
package dev.zendenex.warringnations.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.WarringNations;
import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The operator roots run from the console (Impactor present, so the treasury has a provider). */
class AdminRootCommandsTest {

    /**
     * Static, so JUnit makes one temporary directory for the whole class; each run picks its own
     * world folder inside it.
     */
    @TempDir
    static Path gameDir;
    /**
     * Collects everything the host prints; it is reset at the start of each run so the returned
     * text holds only that run.
     */
    private static final ByteArrayOutputStream BUFFER = new ByteArrayOutputStream();
    private static ConsoleHost host;

    @BeforeAll
    static void constructMod() throws Exception {
        // The host is built once and reused: later runs only change the world directory and the
        // script.
        host = new ConsoleHost(WarringNations.class.getName(), List.of("impactor"), gameDir,
                new PrintStream(BUFFER, true, StandardCharsets.UTF_8));
    }

    /** Runs a fresh world with the approved nations Alpha (Alice) and Beta (Bob), then the lines. */
    private static String run(String world, String... lines) throws Exception {
        BUFFER.reset();
        // The preamble and the test lines are joined with newlines, and the final "stop" line ends
        // the run so host.run returns.
        host.run(gameDir.resolve(world), new StringReader(String.join("\n",
                "join Alice", "join Bob", "join Dave", "join Op 4",
                "as Alice nation create Alpha", "nation approve Alice",
                "as Bob nation create Beta", "nation approve Bob")
                + "\n" + String.join("\n", lines) + "\nstop"));
        // Decoding as UTF-8 matches the encoding given to the PrintStream that fills the buffer.
        return BUFFER.toString(StandardCharsets.UTF_8);
    }

    @Test
    void nationAdminLeavesChangeTheNation() throws Exception {
        String out = run("nation-admin",
                "nation setcolor Alpha 123456",
                "nation addmember Alpha Dave",
                "nation settier Alpha empire",
                "nation setclaims Alpha 5",
                "nation treasury set Alpha 500",
                "as Alice nation ally request Beta",
                "as Bob nation ally accept Alpha",
                "diplomacy clear Alpha",
                "as Alice nation relations",
                "nation delete Beta",
                "nation list",
                "as Alice nation info");
        // Members: 2 comes from adding Dave, and the single cleared relation is the alliance
        // formed by Alice's request and Bob's accept, so the relations view afterwards lists no
        // allies.
        assertTrue(out.contains("[Server] [Admin] Added Dave to Alpha."), out);
        assertTrue(out.contains("[Server] [Admin] Cleared 1 relation(s) for Alpha."), out);
        assertTrue(out.contains("[Alice] --- Alpha Relations ---\nAllies: none"), out);
        assertTrue(out.contains("[Server] [ADMIN] Nation 'Beta' deleted."), out);
        // Deleting Beta leaves only Alpha in the list.
        assertTrue(out.contains("[Server] Nations (1):\nAlpha - Empire, Members: 2"), out);
        assertTrue(out.contains("[Alice] === Alpha ===\nTier: Empire (war power 30)"), out);
        assertTrue(out.contains("Color: #123456\nMembers: 2 | Claims: 0/21"), out);
        assertTrue(out.contains("Treasury: 500\n"), out);
    }

    @Test
    void reportingRootsAnswerTheOperator() throws Exception {
        String out = run("reports",
                "inactive",
                "player info Alice",
                "stats",
                "config check",
                "season status",
                "as Op koth create hill 1200 600",
                "koth list",
                "banner approve Alpha");
        // Where output holds values that vary per run, such as the UUID or the KOTH coordinates,
        // only the text before them is checked.
        assertTrue(out.contains("[Server] No nations inactive for at least 30 days."), out);
        assertTrue(out.contains("[Server] === [ADMIN] Alice ===\nUUID: "), out);
        assertTrue(out.contains("Online: true\nNation: Alpha"), out);
        assertTrue(out.contains("Nations: 2 (2 total members)"), out);
        assertTrue(out.contains("[Server] === Config Check ===\nNo configuration issues detected."), out);
        assertTrue(out.contains("[Server] === Season Status ===\nCurrent season: 1"), out);
        // Op runs koth create as a player, so the site is placed at Op's own chunk.
        assertTrue(out.contains("[Op] KOTH site hill created at your current chunk"), out);
        assertTrue(out.contains("[Server] === KOTH Sites ===\nhill @ "), out);
        assertTrue(out.contains("[Server] No pending banner submission for Alpha."), out);
    }
}
