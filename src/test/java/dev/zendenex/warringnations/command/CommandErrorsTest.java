/*
 * Checks the refusal messages of the command handlers by feeding scripted lines through a
 * ConsoleHost. Each test calls run, which puts SETUP first, appends "stop" and uses a newly
 * numbered world, so tests share the host and the output buffer but never world state. Assertions
 * search for exact message lines in the captured output, or use count where a message must appear
 * a set number of times.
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
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The refusals the command handlers check, run through the registered tree on the console host. */
class CommandErrorsTest {

    @TempDir
    static Path gameDir;
    /**
     * Reset at the start of each run, so each returned string holds only that run's output.
     */
    private static final ByteArrayOutputStream BUFFER = new ByteArrayOutputStream();
    /** The mod is constructed once per JVM: one host, a fresh world per test. */
    private static ConsoleHost host;
    /**
     * Numbers the world folders; the pre-increment in run makes the first one world1, then world2
     * and so on.
     */
    private static int worlds;

    /** Alice leads Alpha with Bob as a plain member; Dan leads Beta; Carol has no nation. */
    private static final List<String> SETUP = List.of(
            "join Alice", "join Bob", "join Carol", "join Dan",
            "as Alice nation create Alpha", "nation approve Alice",
            "as Alice nation invite Bob", "as Bob nation accept",
            "as Dan nation create Beta", "nation approve Dan");

    @BeforeAll
    static void constructMod() throws Exception {
        // The empty list starts the host without the optional mods the host can be given.
        host = new ConsoleHost(WarringNations.class.getName(), List.of(), gameDir,
                new PrintStream(BUFFER, true, StandardCharsets.UTF_8));
    }

    @Test
    void commandsNeedingANationRefuseAPlayerWithout() throws Exception {
        // Every one of these needs the sender to be in a nation, so Carol should get the refusal
        // once per command.
        List<String> commands = List.of("war declare Alpha", "war declare-as negotiated Alpha", "war vote yes",
                "war vote status", "war status", "war terms", "war propose-peace Alpha", "war propose-terms white Alpha",
                "war accept-terms", "war mediate white Alpha Beta", "nation rename Carolia", "nation warvote on",
                "nation role create knight", "nation disband");
        List<String> lines = new ArrayList<>();
        // The "as Carol " prefix makes the host run the command as that player rather than as the
        // console.
        commands.forEach(c -> lines.add("as Carol " + c));
        // Run from the console afterwards to show that none of Carol's attempts created a war.
        lines.add("war list");
        String out = run(lines);
        // The trailing newline in the pattern makes count match whole message lines only.
        assertEquals(commands.size(), count(out, "[Carol] You are not in a nation.\n"), out);
        assertTrue(out.contains("[Server] No active or pending wars."), out);
    }

    @Test
    void aPlainMemberLacksTheRankPermissions() throws Exception {
        String out = run(List.of(
                "as Bob war declare Beta",
                "as Bob war declare-as negotiated Beta",
                "as Bob nation rename Bobland",
                "as Bob nation warvote on",
                "as Bob nation role create knight",
                "as Bob nation role setparent Member Officer",
                "as Bob nation role supreme Officer true",
                "as Bob nation disband",
                "war list",
                "nation list"));
        // The two war declarations need declare war, rename and warvote need manage settings, and
        // the three role leaves need manage roles; disband is kept for the leader, and Alpha still
        // having 2 members shows it did nothing.
        assertEquals(2, count(out, "[Bob] Your role lacks permission: declare war\n"), out);
        assertEquals(2, count(out, "[Bob] Your role lacks permission: manage settings\n"), out);
        assertEquals(3, count(out, "[Bob] Your role lacks permission: manage roles\n"), out);
        assertTrue(out.contains("[Bob] Only the leader can do this."), out);
        assertTrue(out.contains("[Server] No active or pending wars."), out);
        assertTrue(out.contains("Alpha - Province, Members: 2, Claims: 0"), out);
    }

    @Test
    void unknownNationsPlayersAndWarTypesAreNamed() throws Exception {
        String out = run(List.of(
                "as Alice war declare Nowhere",
                "as Alice war declare-as negotiated Nowhere",
                "as Alice war propose-terms white Nowhere",
                "as Alice nation info Nowhere",
                "war approve Nowhere",
                "war end Nowhere",
                "nation rename Nowhere Somewhere",
                "as Alice war declare-as bogus Beta",
                "as Alice nation invite Nobody",
                "as Alice nation kick Nobody",
                "as Alice nation promote Nobody",
                "player info Nobody",
                "nation addmember Alpha Nobody"));
        // Four lookups come from Alice (declare, declare-as, propose-terms, info) and three from
        // the console (approve, end, rename), so the speaker prefix splits the seven refusals.
        assertEquals(4, count(out, "[Alice] Nation not found: Nowhere\n"), out);
        assertEquals(3, count(out, "[Server] Nation not found: Nowhere\n"), out);
        // Only the start of the known-types list is checked, so adding a war type does not break
        // this line.
        assertTrue(out.contains("[Alice] Unknown war type bogus. Known: chunk_capture, "), out);
        assertTrue(out.contains("[Alice] Player not found or offline."), out);
        assertTrue(out.contains("[Alice] Nobody is not in your nation."), out);
        assertTrue(out.contains("[Alice] Nobody is not a member of your nation."), out);
        assertTrue(out.contains("[Server] Unknown player Nobody: they must be online or have joined before."), out);
        assertTrue(out.contains("[Server] Player not online: Nobody"), out);
    }

    @Test
    void badNationNamesAreRefused() throws Exception {
        String out = run(List.of(
                "as Carol nation create ab",
                "as Carol nation create AVeryLongNationNameThatIsTooLongIndeed",
                "as Carol nation create Red\u00a7cNation",
                "as Carol nation create alpha",
                "as Alice nation rename Beta",
                "nation rename Alpha Beta",
                "nation rename Alpha ab",
                "nation pending",
                "nation list"));
        // Names must be 3 to 32 characters, must not contain the section sign used for formatting
        // codes, and must be unique ignoring case, since 'alpha' clashes with Alpha; the final
        // list shows both nations unchanged.
        assertTrue(out.contains("[Carol] Nation name must be at least 3 characters."), out);
        assertTrue(out.contains("[Carol] Nation name must be at most 32 characters."), out);
        assertTrue(out.contains("[Carol] Nation name cannot contain formatting codes."), out);
        assertTrue(out.contains("[Carol] A nation named 'alpha' already exists."), out);
        assertTrue(out.contains("[Alice] A nation named 'Beta' already exists."), out);
        assertTrue(out.contains("[Server] A nation named Beta already exists."), out);
        assertTrue(out.contains("[Server] Nation name must be at least 3 characters."), out);
        assertTrue(out.contains("[Server] Nations (2):\nAlpha - Province, Members: 2, Claims: 0\n"
                + "Beta - Province, Members: 1, Claims: 0"), out);
    }

    @Test
    void nonOpsDoNotReachTheAdminLeaves() throws Exception {
        // For a non-op, "war" still parses but none of these leaves do, so the error points at
        // position 4, just after "war "; the root commands below are not there at all, which gives
        // position 0.
        List<String> warLeaves = List.of("war list", "war approve Alpha", "war deny Alpha", "war end Alpha",
                "war forcewin Alpha", "war setscore Alpha 5", "war reload", "war types");
        List<String> roots = List.of("stats", "season status", "koth list", "inactive", "player info Alice");
        List<String> lines = new ArrayList<>(List.of("as Alice war declare Beta"));
        warLeaves.forEach(c -> lines.add("as Bob " + c));
        roots.forEach(c -> lines.add("as Bob " + c));
        // "nation " is 7 characters, so the admin delete fails at position 7, while the rename
        // with two words is taken by the player's own leaf.
        lines.addAll(List.of("as Bob nation delete Alpha", "as Bob nation rename Alpha Omega", "war list", "nation list"));
        String out = run(lines);
        assertEquals(warLeaves.size(), count(out, "[Bob] Incorrect argument for command at position 4: war <--[HERE]\n"), out);
        assertEquals(roots.size(), count(out, "[Bob] Unknown command at position 0: <--[HERE]\n"), out);
        assertTrue(out.contains("[Bob] Incorrect argument for command at position 7: nation <--[HERE]"), out);
        // the two-word rename falls to the player's own leaf, which the member's rank refuses
        assertTrue(out.contains("[Bob] Your role lacks permission: manage settings"), out);
        // Alice's declaration was never approved, so the console's war list shows it pending.
        assertTrue(out.contains("[Server] Pending approval (1)"), out);
        // Alpha keeps both members, so the refused delete did nothing.
        assertTrue(out.contains("Alpha - Province, Members: 2, Claims: 0"), out);
    }

    /**
     * Counts non-overlapping matches: the search resumes after the whole match, so count("aaaa",
     * "aa") is 2, not 3.
     */
    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) n++;
        return n;
    }

    /** One host run of the shared set-up followed by {@code lines}, on a fresh world; returns what was printed. */
    private static String run(List<String> lines) throws Exception {
        BUFFER.reset();
        List<String> all = new ArrayList<>(SETUP);
        all.addAll(lines);
        all.add("stop");
        // Each call gets a new folder, so one test's nations and wars never reach the next.
        host.run(gameDir.resolve("world" + ++worlds), new StringReader(String.join("\n", all)));
        return BUFFER.toString(StandardCharsets.UTF_8);
    }
}
