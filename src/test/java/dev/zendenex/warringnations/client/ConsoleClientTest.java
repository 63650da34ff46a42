/*
 * Drives the mod end to end through the console host from a script. Two players found nations,
 * Alice's war on Brega is approved and 2400 ticks pass. Then Alice's client presses the "," key,
 * prints the open screen and presses Propose Peace. The host writes everything to an in-memory
 * buffer, which is read as one string after the run returns.
 */
package dev.zendenex.warringnations.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.WarringNations;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A player plays from the console host's client: the war dashboard key, its synced text, one button. */
class ConsoleClientTest {

    @TempDir
    Path gameDir;

    @Test
    void dashboardKeyShowsTheWarWhosePeaceButtonReachesTheServer() throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ConsoleHost host = new ConsoleHost(WarringNations.class.getName(), List.of(), gameDir,
                new PrintStream(buffer, true, StandardCharsets.UTF_8), true);
        // The host reads the script one line at a time in order, and the final "stop" ends the run
        // so the call returns.
        host.run(gameDir.resolve("world"), new StringReader(String.join("\n",
                "join Alice",
                "join Bob",
                "as Alice nation create Avalon",
                "as Bob nation create Brega",
                "nation approve Alice",
                "nation approve Bob",
                "as Alice war declare Brega",
                "war approve Avalon",
                "tick 2400",
                "client Alice",
                "key ,",
                "screen",
                "press Propose Peace",
                "stop")));
        String out = buffer.toString(StandardCharsets.UTF_8);
        // The screen dump must match exactly, newlines included, so any change in the dashboard's
        // order or wording fails this check.
        assertTrue(out.contains("host: screen WarDashboardScreen\n[screen] WAR DASHBOARD\n[screen] Wars (1)\n"
                + "[screen] Avalon\n[screen] vs\n[screen] Brega\n"), out);
        // Bob's chat line shows that the button's command reached the server and was acted on.
        assertTrue(out.contains("[Bob] [Nations] Avalon has proposed peace."), out);
    }
}
