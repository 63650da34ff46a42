/*
 * Tests the mod by feeding scripted text commands to a single shared ConsoleHost and searching the
 * captured console text for expected messages. The host starts once for the whole class, with a
 * temporary game directory and a print stream writing into one buffer. Each test resets that
 * buffer, runs its script in its own world folder, and checks the returned output. Most tests
 * extend the approvedWar preamble with ticks, teleports and kills. Because the host and buffer are
 * static, output from tests running at the same time would mix.
 */
package dev.zendenex.warringnations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the mod does on server ticks and player deaths: composable wars, KOTH rounds, upkeep. */
class WarTickTest {

    /**
     * One directory serves the whole class, holding the host's game data, each test's world folder
     * and any config files the tests write.
     */
    @TempDir
    static Path gameDir;
    /**
     * Receives everything the host prints; run and HostScript.runWithConfig turn its contents into
     * the text the assertions search.
     */
    private static final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private static ConsoleHost host;

    @BeforeAll
    static void startHost() throws Exception {
        // The host gets the mod's main class name, a one-element list, the shared directory and an
        // auto-flushing UTF-8 stream into the buffer.
        host = new ConsoleHost(WarringNations.class.getName(), List.of("impactor"), gameDir,
                new PrintStream(buffer, true, StandardCharsets.UTF_8));
    }

    /**
     * Resetting first makes the returned string hold only this script's output; the world name
     * picks a fresh subfolder of the game directory.
     */
    private static String run(String world, List<String> lines) throws IOException {
        buffer.reset();
        host.run(gameDir.resolve(world), new HostScript(lines.toArray()));
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** Alpha (Alice) claims at spawn, Beta (Carol) at 100,100, and Alpha's war of the given type on Beta is approved. */
    private static List<String> approvedWar(String warType) {
        // Returned as a mutable ArrayList so each test can append its own steps after the
        // approval. Carol moves to 100,100 before claiming so Beta's claim lies apart from Alpha's
        // claim at spawn.
        return new ArrayList<>(List.of(
                "join Alice", "join Carol",
                "as Alice nation create Alpha", "nation approve Alice",
                "as Carol nation create Beta", "nation approve Carol",
                "as Alice claim",
                "tp Carol 100 100", "as Carol claim",
                "as Alice war declare-as " + warType + " Beta", "war approve Alpha"));
    }

    @Test
    void warKillsAreCountedAnnouncedAndScoreAnAttritionWar() throws IOException {
        List<String> lines = approvedWar("attrition");
        // Every war test here advances 2400 ticks after approval before any fighting or movement.
        lines.add("tick 2400");
        // Thirty kills, each followed by 20 ticks, spread the casualties over 600 ticks.
        for (int i = 0; i < 30; i++) {
            lines.add("kill Alice Carol");
            lines.add("tick 20");
        }
        String out = run("attrition", lines);
        // The first kill reports a lifetime count of 1.
        assertTrue(out.contains("[Alice] [War] You killed Carol! Lifetime war kills: 1"), out);
        assertTrue(out.contains("[Carol] [War] You were killed by Alice. Lifetime war deaths: 1"), out);
        assertTrue(out.contains("[Carol] [War] Alice (Alpha) killed Carol (Beta)!"), out);
        // The casualties go through the kill feed to the war's score: the war is won on kills alone.
        assertTrue(out.contains("[Carol] [Nations] The war between Alpha and Beta has ended (ATTACKER_WON)."), out);
    }

    @Test
    void aBreachWarIsTickedThroughItsPhasesToItsOutcome() throws IOException {
        List<String> lines = approvedWar("breach");
        // Carol leaves her claim for 0,300 and Alice stands on Beta's claim at 100,100, so only
        // the attacker is present in the defended chunk.
        lines.addAll(List.of("tick 2400", "tp Carol 0 300", "tp Alice 100 100", "tick 4000"));
        String out = run("breach", lines);
        assertTrue(out.contains("[Carol] [Nations] Alpha has declared war on Beta!"), out);
        assertTrue(out.contains("[Carol] [Nations] War between Alpha and Beta has begun."), out);
        assertTrue(out.contains("[Carol] [Nations] Alpha defeated Beta."), out);
        assertTrue(out.contains("[Alice] [Nations] The war between Alpha and Beta has ended (ATTACKER_WON)."), out);
    }

    @Test
    void aConquestBetweenStartingNationsCapturesAndEnds() throws IOException {
        List<String> lines = approvedWar("conquest");
        // The final claim list shows whether Alpha gained Beta's chunk.
        lines.addAll(List.of("tick 2400", "tp Carol 0 300", "tp Alice 100 100", "tick 200", "claim list Alpha"));
        String out = run("conquest", lines);
        assertTrue(out.contains("[Carol] [Nations] The war between Alpha and Beta has ended (ATTACKER_WON)."), out);
        // Two claims are Alpha's own spawn claim plus the one taken from Beta.
        assertTrue(out.contains("[Server] Claims for Alpha (2):"), out);
    }

    @Test
    void aDmzAgreedInPeaceTermsKeepsItsChunkOutOfTheNextWar() throws IOException {
        List<String> lines = approvedWar("chunk_capture");
        // The score is forced before terms are proposed; the 20 in the terms matches the DMZ 20%
        // in the treaty message checked below.
        lines.addAll(List.of("tick 2400", "war setscore Alpha 80",
                "as Alice war propose-terms 0 0 0 false 20 Beta", "as Carol war accept-terms",
                "as Alice war declare-as risk Beta", "war approve Alpha", "tick 2400",
                "tp Carol 0 300", "tp Alice 100 100", "tick 400", "as Alice war status", "claim list Beta"));
        String out = run("dmz", lines);
        assertTrue(out.contains("[Carol] Peace treaty signed (DMZ 20%). War ended."), out);
        // the risk war captured Beta's only chunk, but the chunk stays Beta's
        assertTrue(out.contains("[Alice] Alpha vs Beta [risk, ACTIVE]  Score 1-0"), out);
        assertTrue(out.contains("[Server] Claims for Beta (1):"), out);
    }

    @Test
    void aWarWhoseTypeIsGoneStillStartsAndTimesOut() throws IOException {
        Path raid = gameDir.resolve("config/warringnations/war_types/raid.json");
        Files.createDirectories(raid.getParent());
        // The custom war type exists only long enough for the war to be declared and approved with
        // it.
        Files.writeString(raid, "{\"id\": \"raid\", \"scoringSource\": \"time-held\"}");
        List<Object> script = new ArrayList<>(approvedWar("raid"));
        // The Runnable runs between script commands, deleting the type file after approval; the
        // reload then drops the type before any ticks pass.
        script.addAll(List.of((Runnable) () -> raid.toFile().delete(), "war reload", "tick 2500"));
        // The config text sets a 100-tick end cooldown for this run only.
        String out = HostScript.runWithConfig(host, gameDir, buffer, "raid", "[war]\n\tendCooldownTicks = 100\n",
                script.toArray());
        assertTrue(out.contains("[Carol] [Nations] War between Alpha and Beta has begun."), out);
        assertTrue(out.contains("[Carol] [Nations] The war between Alpha and Beta has ended (TIMEOUT)."), out);
    }

    @Test
    void aKothSiteOpensRoundsAndAwardsThemToTheHolder() throws IOException {
        String out = run("koth", List.of(
                "join Alice 4",
                "as Alice nation create Alpha", "nation approve Alice",
                "as Alice koth create hill 100 50",
                "tick 160"));
        assertTrue(out.contains("[Server] [KOTH] hill is now contestable!"), out);
        assertTrue(out.contains("[Alice] [KOTH] hill is now contestable!"), out);
        assertTrue(out.contains("[Alice] [KOTH] Alpha won the hill round!"), out);
    }

    @Test
    void claimUpkeepIsChargedOncePerDay() throws IOException {
        Path config = gameDir.resolve("config/warring-nations/wn-core-server.toml");
        Files.createDirectories(config.getParent());
        // Charges 10 per claimed chunk per day; Alpha claims a single chunk.
        Files.writeString(config, "[economy]\n\tclaimUpkeepPerChunkPerDay = 10\n");
        try {
            String out = run("upkeep", List.of(
                    "join Alice",
                    "as Alice nation create Alpha", "nation approve Alice",
                    "nation treasury add Alpha 1000",
                    "as Alice claim",
                    "tick 23999",
                    "as Alice nation info",
                    "tick 1",
                    "as Alice nation info"));
            // Order matters: 990 must appear after the 1000 line, proving 1000 − 10 × 1 chunk was
            // charged only on the 24000th tick.
            int before = out.indexOf("Treasury: 1000");
            assertTrue(before >= 0, out);
            assertTrue(out.indexOf("Treasury: 990") > before, out);
        } finally {
            // Deleting in finally keeps the upkeep setting from leaking into later tests that
            // share gameDir.
            Files.delete(config);
        }
    }
}
