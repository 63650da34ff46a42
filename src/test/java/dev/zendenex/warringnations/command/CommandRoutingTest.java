/*
 * Checks how the command tree routes leaves that share a literal, the role setparent and supreme
 * leaves, and the optional /wn prefix, by scripting lines on a ConsoleHost. Each run takes a
 * complete script with no shared set-up, ends with "stop" and uses a newly numbered world, while
 * one host and one output buffer serve all tests. The namespace test writes a server config file
 * before its run and deletes it afterwards, so the prefix setting holds only for that run.
 */
package dev.zendenex.warringnations.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.WarringNations;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Leaves that share a literal or were added to the tree, and the /wn namespace, on the console host. */
class CommandRoutingTest {

    @TempDir
    static Path gameDir;
    private static final ByteArrayOutputStream BUFFER = new ByteArrayOutputStream();
    /** The mod is constructed once per JVM: one host, a fresh world per test. */
    private static ConsoleHost host;
    /**
     * Numbers the world folders; pre-incremented, so the first run uses world1.
     */
    private static int worlds;

    @BeforeAll
    static void constructMod() throws Exception {
        host = new ConsoleHost(WarringNations.class.getName(), List.of(), gameDir,
                new PrintStream(BUFFER, true, StandardCharsets.UTF_8));
    }

    @Test
    void adminRenameAndOwnRenameShareTheLiteral() throws Exception {
        // The console and Opal use the two-argument form to rename a named nation, while Alice's
        // two words become her own nation's new name, space included; the final list traces Alpha
        // to Omega to New Dawn and Beta to Gamma to Sunrise.
        String out = run("join Alice", "join Opal 2",
                "as Alice nation create Alpha", "nation approve Alice",
                "as Opal nation create Beta", "nation approve Opal",
                "nation rename Alpha Omega",
                "as Alice nation rename New Dawn",
                "as Opal nation rename Beta Gamma",
                "as Opal nation rename Sunrise",
                "nation list");
        assertTrue(out.contains("[Server] [Admin] Renamed Alpha to Omega."), out);
        assertTrue(out.contains("[Alice] [Nations] Your nation has been renamed to Omega."), out);
        assertTrue(out.contains("[Alice] Nation renamed to New Dawn."), out);
        assertTrue(out.contains("[Opal] [Admin] Renamed Beta to Gamma."), out);
        assertTrue(out.contains("[Opal] Nation renamed to Sunrise."), out);
        // Both nations listed with one member each shows the admin renames and the own-nation
        // renames acted on the same two nations.
        assertTrue(out.contains("[Server] Nations (2):\nNew Dawn - Province, Members: 1, Claims: 0\n"
                + "Sunrise - Province, Members: 1, Claims: 0"), out);
    }

    @Test
    void roleSetparentAndSupremeLeavesChangeWhatAMemberMayDo() throws Exception {
        // Bob holds squire; while squire reports to knight, which has manage_settings, he can turn
        // warvote on. Making knight report to squire would form a cycle, a self-parent and an
        // unknown role are refused, and "none" clears the parent, so his warvote off is refused. A
        // supreme squire lets him create page, and page2 fails once that is switched off.
        String out = run("join Alice", "join Bob", "as Alice nation create Alpha", "nation approve Alice",
                "as Alice nation invite Bob", "as Bob nation accept",
                "as Alice nation role create knight",
                "as Alice nation role create squire",
                "as Alice nation role assign Bob squire",
                "as Alice nation role grant knight manage_settings",
                "as Alice nation role setparent squire knight",
                "as Bob nation warvote on",
                "as Alice nation role setparent knight squire",
                "as Alice nation role setparent squire squire",
                "as Alice nation role setparent squire nobody",
                "as Alice nation role setparent squire none",
                "as Bob nation warvote off",
                "as Alice nation role supreme squire true",
                "as Bob nation role create page",
                "as Alice nation role supreme squire false",
                "as Bob nation role create page2");
        assertTrue(out.contains("[Alice] Role squire now reports to knight."), out);
        assertTrue(out.contains("[Bob] Declaring war now requires a member vote"), out);
        assertTrue(out.contains("[Alice] That would create a role-inheritance cycle"), out);
        assertTrue(out.contains("[Alice] A role cannot be its own parent"), out);
        assertTrue(out.contains("[Alice] No such role: nobody"), out);
        assertTrue(out.contains("[Alice] Role squire now reports to no role."), out);
        assertTrue(out.contains("[Bob] Your role lacks permission: manage settings"), out);
        assertTrue(out.contains("[Alice] Role squire is now supreme."), out);
        assertTrue(out.contains("[Bob] Role page created with no permissions."), out);
        assertTrue(out.contains("[Alice] Role squire is no longer supreme."), out);
        assertTrue(out.contains("[Bob] Your role lacks permission: manage roles"), out);
    }

    @Test
    void namespacePrefixPutsEveryRootUnderWn() throws Exception {
        // The file sits under the game directory's config folder, where the host reads the server
        // settings for the next world.
        Path toml = gameDir.resolve("config/warring-nations/wn-core-server.toml");
        Files.createDirectories(toml.getParent());
        // Only the [commands] key is written; every other setting keeps its default.
        Files.writeString(toml, "[commands]\ncommandNamespacePrefixEnabled = true\n");
        String out;
        try {
            out = run("join Alice", "join Bob",
                    "nation approve Alice",
                    "as Alice wn nation create Alpha", "wn nation approve Alice",
                    "as Bob wn nation create Beta", "wn nation approve Bob",
                    "as Alice claim",
                    "as Alice wn claim",
                    "as Alice wn nation warvote on",
                    "as Alice wn war declare Beta",
                    "as Alice wn war vote yes",
                    "wn war list",
                    "stats",
                    "wn stats",
                    "as Alice wn pvp");
        } finally {
            // Deleting in finally removes the file even when the run throws, so later runs in this
            // class see the plain roots.
            Files.delete(toml);
        }
        // Three unprefixed lines must fail: the console's "nation approve Alice", Alice's "claim"
        // and the console's "stats"; the limit of -1 keeps trailing empty pieces, so the piece
        // count minus one equals the number of matches.
        assertEquals(3, out.split("Unknown command at position 0: <--\\[HERE]", -1).length - 1, out);
        assertTrue(out.contains("[Server] [Admin] Nation Beta approved and created."), out);
        assertTrue(out.contains("[Alice] Chunk claimed for Alpha."), out);
        // With warvote on, Alice's declaration opens a vote; her yes as Alpha's only member then
        // sends it to staff, and the hints name the /wn forms.
        assertTrue(out.contains("[Alice] War vote started against Beta. Members: /wn war vote yes or /wn war vote no."), out);
        assertTrue(out.contains("[Alice] War declaration on Beta sent to staff for approval."), out);
        assertTrue(out.contains("  Alpha vs Beta [chunk_capture] - /wn war approve Alpha"), out);
        assertTrue(out.contains("[Server] === Warring Nations Stats ===\nNations: 2 (2 total members)"), out);
        assertTrue(out.contains("[Alice] PvP opt-out commands:\n /wn pvp opt-out"), out);
    }

    /** One host run of {@code lines} on a fresh world; returns what was printed. */
    private static String run(String... lines) throws Exception {
        BUFFER.reset();
        // The "\nstop" ending makes host.run return once the script is done.
        host.run(gameDir.resolve("world" + ++worlds), new StringReader(String.join("\n", lines) + "\nstop"));
        return BUFFER.toString(StandardCharsets.UTF_8);
    }
}
