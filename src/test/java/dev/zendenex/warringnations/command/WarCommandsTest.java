/*
 * Exercises the war commands by typing scripts into one console host: approval-gated declarations,
 * member war votes, peace offers and land cession, status and history, and admin listing, scoring,
 * ending and war type reload. Each test calls run with a setup list and its own lines; run gives
 * every call a new numbered world, so tests share the host and game directory but no nation state.
 * An optional hook line lets a test change files on disk at the moment a given line is served to
 * the host, which the reload test uses to add a war type mid-run. Output is read back from one
 * buffer cleared at the start of each run.
 */
package dev.zendenex.warringnations.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.WarringNations;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /war command groups, run through the registered tree on the console host. */
class WarCommandsTest {

    /**
     * Shared by the single host and every numbered world, so war type files written under it are
     * deleted by the test that writes them.
     */
    @TempDir
    static Path gameDir;
    private static final ByteArrayOutputStream BUFFER = new ByteArrayOutputStream();
    /** The mod is constructed once per JVM: one host, a fresh world per test. */
    private static ConsoleHost host;
    /**
     * Counts runs so each gets world1, world2 and so on; it is never reset, so the looping test
     * also gets a fresh world per pass.
     */
    private static int worlds;

    @BeforeAll
    static void constructMod() throws Exception {
        // Built once with an empty list; replies flush into BUFFER as UTF-8.
        host = new ConsoleHost(WarringNations.class.getName(), List.of(), gameDir,
                new PrintStream(BUFFER, true, StandardCharsets.UTF_8));
    }

    /** Players Alice (Alpha), Bob (Beta) and Carol (Gamma, allied to Alpha), each nation approved. */
    private static final List<String> THREE_NATIONS = List.of(
            "join Alice", "join Bob", "join Carol",
            "as Alice nation create Alpha", "nation approve Alice",
            "as Bob nation create Beta", "nation approve Bob",
            "as Carol nation create Gamma", "nation approve Carol");

    @Test
    void declareAsNeedsApprovalAndStartsAfterTheDelay() throws Exception {
        // Null hook arguments mean nothing runs between lines.
        String out = run(null, null, THREE_NATIONS,
                "as Alice war declare-as negotiated Beta",
                "as Alice war status",
                "war approve Alpha",
                "as Bob war status",
                "tick 2399",
                "as Bob war status",
                "tick 1",
                "as Bob war status");
        assertTrue(out.contains("[Alice] War declaration on Beta (war type: negotiated) sent to staff for approval."), out);
        // Before staff approve, Alice's status lists nothing: a pending declaration is not an
        // active war.
        assertTrue(out.contains("[Alice] No active wars."), out);
        assertTrue(out.contains("[Bob] [Nations] Alpha has declared war on Beta!"), out);
        assertTrue(out.contains("[Bob] Alpha vs Beta [negotiated, DECLARED]  Score 0-0"), out);
        // 2399 ticks leave the war DECLARED and the next tick starts it, so the start delay is
        // 2400 ticks; the indexOf check shows the DECLARED status was printed before the start
        // announcement.
        assertTrue(out.indexOf("[Bob] Alpha vs Beta [negotiated, DECLARED]")
                < out.indexOf("[Bob] [Nations] War between Alpha and Beta has begun."), out);
        assertTrue(out.contains("[Bob] Alpha vs Beta [negotiated, ACTIVE]  Score 0-0"), out);
    }

    @Test
    void aPassedMemberVoteDeclaresTheWar() throws Exception {
        // Gus founds Beta; Alice founds Alpha and the loop adds Bob, Dave, Eve and Finn, so Alpha
        // has five members.
        List<String> setup = new ArrayList<>(List.of("join Gus", "as Gus nation create Beta", "nation approve Gus",
                "join Alice", "as Alice nation create Alpha", "nation approve Alice"));
        for (String member : List.of("Bob", "Dave", "Eve", "Finn")) {
            setup.addAll(List.of("join " + member, "as Alice nation invite " + member, "as " + member + " nation accept"));
        }
        // Bob is promoted and Officer is given declare_war; with warvote on, Alice's declaration
        // opens a vote instead of declaring at once.
        String out = run(null, null, setup,
                "as Alice nation promote Bob",
                "as Alice nation role grant Officer declare_war",
                "as Alice nation warvote on",
                "as Alice war declare Beta",
                "as Dave war vote status",
                "as Dave war vote no",
                "war list",
                "as Bob war vote yes",
                "as Bob war vote status",
                "war list",
                // a member without declare_war casts the passing vote
                "join Hal", "as Hal nation create Gamma", "nation approve Hal",
                "as Alice war declare Gamma",
                "as Dave war vote no",
                "as Eve war vote yes");
        assertTrue(out.contains("[Alice] Declaring war now requires a member vote (/war vote yes|no)."), out);
        assertTrue(out.contains("[Alice] War vote started against Beta. Members: /war vote yes or /war vote no."), out);
        // Tally trace: Alice's declaration counts as the first yes (1-0), Dave's no makes 1-1,
        // Bob's yes makes 2-1, which passes and sends the declaration to staff; until then war
        // list is empty.
        assertTrue(out.contains("[Dave] Vote to declare war on Beta: 1 yes, 0 no, 300s remaining."), out);
        assertTrue(out.contains("[Dave] Vote recorded: 1 yes, 1 no."), out);
        assertTrue(out.contains("[Server] No active or pending wars."), out);
        assertTrue(out.contains("[Bob] War vote passed: 2 yes, 1 no."), out);
        assertTrue(out.contains("[Bob] War declaration on Beta sent to staff for approval."), out);
        assertTrue(out.contains("[Bob] No war declaration vote in progress."), out);
        // With no type given the declaration is chunk_capture, listed while it waits for approval.
        assertTrue(out.contains("  Alpha vs Beta [chunk_capture] - /war approve Alpha"), out);
        // The Gamma vote reaches the same 2-1 tally, but the deciding yes is Eve's, who holds no
        // declare_war, and the declaration still goes to staff with the reply sent to her.
        assertTrue(out.contains("[Eve] War declaration on Gamma sent to staff for approval."), out);
    }

    @Test
    void peaceCommandsEndWarsAndCedeLand() throws Exception {
        List<String> claims = new ArrayList<>();
        // x = 100, 116, 132, 148, 164 gives Beta five claims in separate chunks.
        for (int x = 100; x <= 164; x += 16) {
            claims.addAll(List.of("tp Bob " + x + " 100", "as Bob claim"));
        }
        // Each tick 2400 equals the start delay, so each war is ACTIVE when the peace commands
        // begin.
        String out = run(null, null, THREE_NATIONS,
                "as Carol nation ally request Alpha", "as Alice nation ally accept Gamma",
                String.join("\n", claims),
                // a negotiated war: white terms declined, white peace proposed and accepted
                "as Alice war declare-as negotiated Beta", "war approve Alpha", "tick 2400",
                "as Alice war propose-terms white Beta",
                "as Bob war decline-terms",
                "as Bob war propose-peace Alpha",
                "as Alice war accept-peace",
                "as Alice war status",
                // a chunk-capture war the attacker leads: ultimatum, counter, mediation, terms
                "as Alice war declare Beta", "war approve Alpha", "tick 2400",
                "war setscore Alpha 80",
                "as Alice war ultimatum 30 0 0 false 0 Beta",
                "as Bob war counter-terms white Alpha",
                "as Alice war decline-terms",
                "as Carol war mediate white Alpha Beta",
                "as Bob war decline-terms",
                "as Carol war mediate 10 0 0 false 0 Alpha Beta",
                "as Alice war decline-terms",
                "as Alice war propose-terms 20 0 0 false 0 Beta",
                "as Bob war counter-terms 0 0 0 false 0 Alpha",
                "as Alice war decline-terms",
                "as Alice war propose-terms 20 0 0 false 0 Beta",
                "as Bob war accept-terms",
                "claim list Alpha",
                "as Alice nation history");
        assertTrue(out.contains("[Alice] White peace proposed to Beta."), out);
        assertTrue(out.contains("[Bob] Peace offer declined. The war continues."), out);
        assertTrue(out.contains("[Bob] Peace proposal sent to Alpha."), out);
        assertTrue(out.contains("[Alice] Peace treaty signed. War ended."), out);
        assertTrue(out.contains("[Alice] No active wars."), out);
        assertTrue(out.contains("[Alice] Ultimatum issued to Beta: cede 30%. They have 120 seconds to respond."), out);
        assertTrue(out.contains("[Bob] Countered with white peace."), out);
        assertTrue(out.contains("[Carol] Mediation proposed between Alpha and Beta: white peace. Either side may accept or decline."), out);
        assertTrue(out.contains("[Bob] Countered with no demands (effectively white peace)."), out);
        assertTrue(out.contains("[Carol] Mediation proposed between Alpha and Beta: cede 10%."), out);
        assertTrue(out.contains("[Alice] Peace terms proposed to Beta: cede 20%"), out);
        assertTrue(out.contains("[Bob] Peace treaty signed (cede 20%). War ended."), out);
        // Only the final 20% terms cede land: 20% of Beta's five claims is one chunk, so Alpha,
        // which claimed nothing, ends with one claim.
        assertTrue(out.contains("[Server] Claims for Alpha (1):"), out);
        // both treaties reach the war history
        assertTrue(out.contains("[Alice] --- Alpha War History (0W-0L) ---\nvs Beta [chunk_capture] - draw"), out);
        assertTrue(out.contains("\nvs Beta [negotiated] - draw"), out);
    }

    @Test
    void acceptPeaceSettlesATermsOfferWithItsTerms() throws Exception {
        // Beta holds a single claim and faces a 20% terms offer; Bob answers with accept-peace
        // rather than accept-terms.
        String out = run(null, null, THREE_NATIONS,
                "tp Bob 100 100", "as Bob claim",
                "as Alice war declare Beta", "war approve Alpha", "tick 2400",
                "war setscore Alpha 80",
                "as Alice war propose-terms 20 0 0 false 0 Beta",
                "as Bob war accept-peace",
                "claim list Alpha");
        assertTrue(out.contains("[Bob] Peace treaty signed. War ended."), out);
        // Alpha owned nothing before, so its one claim shows accept-peace carried out the offered
        // terms.
        assertTrue(out.contains("[Server] Claims for Alpha (1):"), out);
    }

    @Test
    void acceptTakesTheOfferMadeToUsNotOurOwnInAnEarlierWar() throws Exception {
        // Runs the whole scenario once per accept command, each pass in its own fresh world.
        for (String accept : List.of("accept-terms", "accept-peace")) {
            String out = run(null, null, THREE_NATIONS,
                    "as Alice war declare Beta", "as Carol war declare Beta",
                    "war approve Alpha", "war approve Gamma", "tick 2400",
                    "war setscore Gamma 80",
                    "as Bob war propose-terms white Alpha",
                    "as Carol war propose-terms 20 0 0 false 0 Beta",
                    "as Bob war " + accept,
                    "as Bob war status");
            // Accepting ends the Gamma war, whose offer was made to Beta, while the Alpha war
            // stays active with Bob's own proposal still pending.
            assertTrue(out.contains("[Bob] [Nations] The war between Gamma and Beta has ended (PEACE_TREATY)."), out);
            assertTrue(out.contains("[Bob] Alpha vs Beta [chunk_capture, ACTIVE]  Score 0-0  (peace proposed)"), out);
        }
    }

    @Test
    void statusActiveTermsAndHistory() throws Exception {
        // war history is asked before any war ends, to get the empty reply.
        String out = run(null, null, THREE_NATIONS,
                "as Alice war history",
                "as Alice war declare Beta", "war approve Alpha", "tick 2400",
                "war setscore Alpha 40",
                "as Alice war status",
                "as Carol war status",
                "as Carol war active",
                "as Alice war terms",
                "war forcewin Beta",
                "as Carol war history",
                "as Alice nation history",
                "as Carol nation history Beta");
        assertTrue(out.contains("[Alice] No wars have concluded yet."), out);
        assertTrue(out.contains("[Alice] Alpha vs Beta [chunk_capture, ACTIVE]  Score 40-0"), out);
        // Carol's nation is not a party, so war status shows nothing for her while war active
        // lists every war.
        assertTrue(out.contains("[Carol] No active wars."), out);
        assertTrue(out.contains("[Carol] Active wars (1):\nAlpha vs Beta [chunk_capture, ACTIVE]  Score 40-0"), out);
        // Only the prefix is checked; the entitlement value after it is not.
        assertTrue(out.contains("[Alice] Alpha vs Beta [chunk_capture]  Score 40-0  Your entitlement: "), out);
        // forcewin Beta ends the war with Beta as winner, which Alpha's history counts as a loss
        // and Beta's, asked for by Carol by name, as a win.
        assertTrue(out.contains("[Carol] --- Recent Wars ---\nAlpha vs Beta [chunk_capture] - Beta won"), out);
        assertTrue(out.contains("[Alice] --- Alpha War History (0W-1L) ---\nvs Beta [chunk_capture] - lost"), out);
        assertTrue(out.contains("[Carol] --- Beta War History (1W-0L) ---\nvs Alpha [chunk_capture] - won"), out);
    }

    @Test
    void adminLeavesListApproveScoreEndAndReloadTypes() throws Exception {
        // War type files are read from config/warringnations/war_types under the game directory.
        Path skirmish = gameDir.resolve("config/warringnations/war_types/skirmish.json");
        // The hook writes skirmish.json only when the war reload line is served, so the new type
        // exists for that reload and the declaration after it.
        String out = run("war reload", () -> write(skirmish,
                "{\"id\": \"skirmish\", \"scoringSource\": \"time-held\", \"winCondition\": \"treaty\","
                        + " \"territoryEffect\": \"none\", \"target\": \"any-claimed-chunk\","
                        + " \"rewardStructure\": \"reparations\", \"durationPacing\": \"open-ended\"}"),
                THREE_NATIONS,
                "war list",
                "as Alice war declare Beta",
                "as Carol war declare-as attrition Alpha",
                "war list",
                "war deny Gamma",
                "war approve Alpha",
                "tick 2400",
                "war list",
                "war setscore Alpha 30",
                "as Bob war status",
                "war end Alpha",
                "war end Alpha",
                "as Alice war status",
                "war types",
                "war reload",
                "as Alice war declare-as skirmish Beta");
        // Deleted after the run so later worlds under the same game directory do not load
        // skirmish.
        Files.delete(skirmish);
        assertTrue(out.contains("[Server] No active or pending wars."), out);
        // Alpha's declaration and Gamma's attrition declaration both wait for staff; Gamma's is
        // then denied and Alpha's approved, and it is active by tick 2400.
        assertTrue(out.contains("[Server] Pending approval (2)"), out);
        assertTrue(out.contains("  Gamma vs Alpha [attrition] - /war approve Gamma"), out);
        assertTrue(out.contains("[Carol] [Nations] Staff denied the war declaration of Gamma against Alpha."), out);
        assertTrue(out.contains("[Server] Active wars (1):\n  Alpha vs Beta [chunk_capture, ACTIVE] | score: 0-0"), out);
        assertTrue(out.contains("[Bob] Alpha vs Beta [chunk_capture, ACTIVE]  Score 30-0"), out);
        assertTrue(out.contains("[Bob] [Nations] The war between Alpha and Beta has ended (ADMIN_ENDED)."), out);
        // The second war end Alpha finds nothing, since the first already ended Alpha's only war.
        assertTrue(out.contains("[Server] Ended 1 war(s) for Alpha."), out);
        assertTrue(out.contains("[Server] No active wars for that nation."), out);
        assertTrue(out.contains("[Alice] No active wars."), out);
        assertTrue(out.contains("[Server] Registered war types (10): "), out);
        assertTrue(out.contains("[Server] [Admin] Reloaded war types: chunk_capture,"), out);
        assertTrue(out.contains(", skirmish"), out);
        assertTrue(out.contains("[Alice] War declaration on Beta (war type: skirmish) sent to staff for approval."), out);
    }

    /**
     * Wraps IOException as unchecked so write can be called from the Runnable hook, which cannot
     * throw checked exceptions.
     */
    private static void write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /**
     * One host run of {@code setup} then {@code lines}; when {@code hookLine} is given, {@code hook} runs just
     * before that line is handed to the host (the input is served one line per read).
     */
    private static String run(String hookLine, Runnable hook, List<String> setup, String... lines) throws Exception {
        BUFFER.reset();
        // A mutable copy, since setup lists such as THREE_NATIONS are immutable List.of lists.
        List<String> all = new ArrayList<>(setup);
        all.addAll(List.of(lines));
        all.add("stop");
        // Joining and re-splitting turns entries that contain newlines, such as the joined claim
        // commands, into single lines, so each read serves one command and the hook compares whole
        // lines.
        Iterator<String> it = String.join("\n", all).lines().iterator();
        // ++worlds increments before the name is built, so the first run uses world1.
        host.run(gameDir.resolve("world" + ++worlds), new Reader() {
            @Override
            public int read(char[] buf, int off, int len) {
                // End of input is reported once every line, stop included, has been served.
                if (!it.hasNext()) return -1;
                String line = it.next();
                // The hook runs before the line's characters are handed back; a null hookLine
                // never equals a line, so hook is then never called.
                if (line.equals(hookLine)) hook.run();
                String served = line + "\n";
                // Each call returns exactly one line plus its newline, which gives the hook its
                // line-by-line timing.
                served.getChars(0, served.length(), buf, off);
                return served.length();
            }

            @Override
            public void close() {
            }
        });
        return BUFFER.toString(StandardCharsets.UTF_8);
    }
}
