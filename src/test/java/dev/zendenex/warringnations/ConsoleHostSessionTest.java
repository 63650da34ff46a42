/*
 * Starts a server through ConsoleHost, has two players form a nation, join it and claim a chunk,
 * and stops it. It then starts a second server on the same world directory and reads the nation
 * back. The second run's assertions can only pass if the nation, its two members and its claim
 * were saved when the first server stopped and loaded when the next one started. One buffer
 * collects everything printed, so it is cleared between the runs.
 */
package dev.zendenex.warringnations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts the mod through the console host on a temporary world, stops it, and starts it again. */
class ConsoleHostSessionTest {

    /**
     * JUnit creates this directory for the test and removes it afterwards; the host uses it as the
     * game directory, and both runs use its "world" subdirectory.
     */
    @TempDir
    Path gameDir;

    @Test
    void nationAndClaimSurviveARestart() throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Auto-flush is on, so lines the server prints reach the buffer without an explicit flush.
        PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        ConsoleHost host = new ConsoleHost(WarringNations.class.getName(), List.of(), gameDir, out);
        Path world = gameDir.resolve("world");

        host.run(world, new StringReader(String.join("\n",
                "join Alice",
                "join Bob",
                "as Alice nation create Alpha",
                "nation approve Alice",
                "as Alice nation invite Bob",
                "as Bob nation accept",
                "as Alice claim",
                "stop")));
        String first = buffer.toString(StandardCharsets.UTF_8);
        assertTrue(first.contains("[Alice] [Nations] Your nation request for \"Alpha\" was approved!"), first);
        assertTrue(first.contains("[Bob] Joined Alpha."), first);
        // the join is announced once, though the nation's FTB party reports it too
        assertEquals(1, first.split("\\[Alice\\] \\[Nations\\] Bob joined the nation\\.", -1).length - 1, first);
        assertTrue(first.contains("[Alice] Chunk claimed for Alpha."), first);
        assertTrue(first.contains("host: stopped"), first);

        // Clears the first run's text so the assertions below can only match what the restarted
        // server printed.
        buffer.reset();
        host.run(world, new StringReader(String.join("\n",
                "join Alice",
                "join Bob",
                "nation list",
                "as Bob nation",
                "stop")));
        String second = buffer.toString(StandardCharsets.UTF_8);
        assertTrue(second.contains("Alpha - Province, Members: 2, Claims: 1"), second);
        assertTrue(second.contains("[Bob] === Alpha ==="), second);
        // Only the text up to the slash is checked, so the value after it does not affect this
        // test.
        assertTrue(second.contains("Members: 2 | Claims: 1/"), second);
    }
}
