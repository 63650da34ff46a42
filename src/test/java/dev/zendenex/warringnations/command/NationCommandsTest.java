/*
 * Exercises the player side of /nation through scripted lines on a ConsoleHost, one group per
 * test. Each run names its own world folder and replays a preamble in which Alice, Bob and Carol
 * join and Alice founds Alpha, approved by the console, before the test's lines and "stop". Tests
 * search the captured output; the home test also checks message order, driving time with "tick",
 * movement with "tp" and damage with "attack".
 */
package dev.zendenex.warringnations.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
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

/** The /nation player groups (lifecycle, membership, roles, settings, home) typed as players on the console host. */
class NationCommandsTest {

    @TempDir
    static Path gameDir;
    /**
     * Reset at the start of every run, so only that run's output is returned.
     */
    private static final ByteArrayOutputStream BUFFER = new ByteArrayOutputStream();
    private static ConsoleHost host;

    @BeforeAll
    static void constructMod() throws Exception {
        host = new ConsoleHost(WarringNations.class.getName(), List.of(), gameDir,
                new PrintStream(BUFFER, true, StandardCharsets.UTF_8));
    }

    /** Runs a fresh world with Alice's approved nation Alpha and Bob and Carol online, then the given lines. */
    private static String run(String world, String... lines) throws Exception {
        BUFFER.reset();
        // The preamble's own messages land in every run's output, which lets the lifecycle test
        // check the founding request and its approval.
        host.run(gameDir.resolve(world), new StringReader(String.join("\n",
                "join Alice", "join Bob", "join Carol",
                "as Alice nation create Alpha", "nation approve Alice") + "\n" + String.join("\n", lines) + "\nstop"));
        return BUFFER.toString(StandardCharsets.UTF_8);
    }

    @Test
    void lifecycleCreatesRenamesLeavesAndDisbands() throws Exception {
        // Bob founds Beta and then disbands it, and Carol joins and then leaves, so only Alphaland
        // with a single member is left.
        String out = run("lifecycle",
                "as Alice nation rename Alphaland",
                "as Bob nation create Beta",
                "nation approve Bob",
                "as Alice nation invite Carol",
                "as Carol nation accept",
                "as Carol nation leave",
                "as Bob nation disband",
                "nation list",
                "as Alice nation info");
        assertTrue(out.contains("[Alice] Your request to found Alpha has been sent to staff for review."), out);
        assertTrue(out.contains("[Alice] [Nations] Your nation request for \"Alpha\" was approved!"), out);
        assertTrue(out.contains("[Alice] Nation renamed to Alphaland."), out);
        assertTrue(out.contains("[Carol] You left the nation."), out);
        assertTrue(out.contains("[Bob] Nation disbanded."), out);
        assertTrue(out.contains("[Server] Nations (1):\nAlphaland - Province, Members: 1, Claims: 0"), out);
        assertTrue(out.contains("[Alice] === Alphaland ==="), out);
    }

    @Test
    void membershipInvitesKicksAppliesAndJoins() throws Exception {
        // Bob declines the first invite and accepts the second, naming the nation, then is kicked,
        // so the roster has no Bob; Carol's application is followed by Alice recruiting her, and
        // the Open policy lets Dave join with no invite.
        String out = run("membership",
                "join Dave",
                "as Alice nation invite Bob",
                "as Bob nation decline",
                "as Alice nation invite Bob",
                "as Bob nation accept Alpha",
                "as Alice nation kick Bob",
                "as Carol nation apply Alpha",
                "as Alice nation recruit Carol",
                "as Alice nation setjoin open",
                "as Dave nation join Alpha",
                "as Alice nation roster");
        assertTrue(out.contains("[Alice] [Nations] Bob declined your invitation."), out);
        assertTrue(out.contains("[Bob] Joined Alpha."), out);
        assertTrue(out.contains("[Bob] [Nations] You were kicked from Alpha."), out);
        assertTrue(out.contains("[Alice] [Nations] Carol has applied to join."), out);
        assertTrue(out.contains("[Alice] Carol recruited into Alpha."), out);
        assertTrue(out.contains("[Alice] Join policy set to Open."), out);
        assertTrue(out.contains("[Dave] Joined Alpha."), out);
        // Roster lines carry the member's role in capitals and their online state.
        assertTrue(out.contains("[MEMBER] Carol (online)") && out.contains("[MEMBER] Dave (online)"), out);
        assertFalse(out.contains("Bob (online)"), out);
    }

    @Test
    void rolesPromoteAssignAndTransferLeadership() throws Exception {
        // Bob is promoted and demoted again before leadership passes to him, so the roster read as
        // Bob shows him as LEADER while Carol keeps the custom Scout role.
        String out = run("roles",
                "as Alice nation invite Bob", "as Bob nation accept",
                "as Alice nation invite Carol", "as Carol nation accept",
                "as Alice nation promote Bob",
                "as Alice nation demote Bob",
                "as Alice nation role create Scout",
                "as Alice nation role grant Scout CLAIM_LAND",
                "as Alice nation role assign Carol Scout",
                "as Alice nation role list",
                "as Alice nation transfer Bob",
                "as Bob nation roster");
        assertTrue(out.contains("[Alice] Bob promoted to Officer."), out);
        assertTrue(out.contains("[Alice] Bob demoted to Member."), out);
        assertTrue(out.contains("[Alice] Granted claim land to 'Scout'."), out);
        assertTrue(out.contains("[Alice] Carol assigned to Scout."), out);
        // The granted permission given as CLAIM_LAND is printed in lower case with a space, next
        // to the role's list index and colour.
        assertTrue(out.contains("[4] Scout #9AA5B1: claim land"), out);
        assertTrue(out.contains("[Alice] Leadership transferred to Bob."), out);
        assertTrue(out.contains("[LEADER] Bob (online)"), out);
        assertTrue(out.contains("[SCOUT] Carol (online)"), out);
    }

    @Test
    void settingsShowInTheNationSummary() throws Exception {
        // Each setting is changed as Alice and then read back from the info summary, where the
        // MOTD line is followed directly by the description.
        String out = run("settings",
                "as Alice nation color 112233",
                "as Alice nation tag ALP",
                "as Alice nation description The first nation",
                "as Alice nation motd Welcome home",
                "as Alice nation allybuild off",
                "as Alice nation warvote on",
                "as Alice nation info");
        assertTrue(out.contains("[Alice] Nation tag set to ALP."), out);
        assertTrue(out.contains("[Alice] Declaring war now requires a member vote"), out);
        // The colour is given without a '#' and shown with one.
        assertTrue(out.contains("Color: #112233\n"), out);
        assertTrue(out.contains("Ally build access: off\n"), out);
        assertTrue(out.contains("MOTD: Welcome home\nThe first nation"), out);
    }

    @Test
    void homeTeleportsAfterTheWarmUpUnlessDamaged() throws Exception {
        // At 20 ticks a second the 5-second warm-up is 100 ticks, so 110 ticks lets the first
        // teleport finish; on the second try Carol's hit at tick 40 cancels it, and the further
        // 110 ticks must bring no second arrival.
        String out = run("home",
                "as Alice nation home set",
                "tp Alice 100 100",
                "as Alice nation home go",
                "tick 110",
                "tp Alice 100 100",
                "as Alice nation home go",
                "tick 40",
                "attack Carol Alice 1",
                "tick 110",
                "as Alice nation info");
        assertTrue(out.contains("[Alice] Nation home set at your position."), out);
        assertTrue(out.contains("[Alice] Teleporting home in 5s. Don't move or take damage!"), out);
        int arrived = out.indexOf("[Alice] Teleported to your nation's home.");
        int cancelled = out.indexOf("[Alice] Home teleport cancelled: you took damage.");
        // The arrival can never be at index 0 because the preamble's output comes first; cancelled
        // > arrived fixes the order of the two attempts.
        assertTrue(arrived > 0 && cancelled > arrived, out);
        // lastIndexOf equal to the first index proves the arrival message appears only once, so
        // the damaged attempt never teleported.
        assertTrue(out.lastIndexOf("[Alice] Teleported to your nation's home.") == arrived, out);
        // Info shows where the home was set, in the overworld.
        assertTrue(out.contains("Home: minecraft:overworld (0,0)"), out);
    }
}
