package dev.zendenex.warringnations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stores beyond nations and claims kept in the world's saved data across a stop and a new start. */
class SavedDataRestartTest {

    @TempDir
    Path gameDir;

    @Test
    void diplomacyWarHistoryBountiesAndPlayerNamesSurviveARestart() throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ConsoleHost host = new ConsoleHost(WarringNations.class.getName(), List.of("impactor"), gameDir,
                new PrintStream(buffer, true, StandardCharsets.UTF_8));
        Path world = gameDir.resolve("world");

        host.run(world, new HostScript(
                "join Alice", "join Bob", "join Dave",
                "as Alice nation create Alpha", "nation approve Alice",
                "as Bob nation create Beta", "nation approve Bob",
                "as Dave nation create Gamma", "nation approve Dave",
                "as Alice nation ally request Gamma", "as Dave nation ally accept Alpha",
                "nation treasury add Alpha 500",
                "as Alice bounty post Bob 200",
                "as Alice war declare-as attrition Beta", "war approve Alpha",
                "war end Alpha"));
        String first = buffer.toString(StandardCharsets.UTF_8);
        assertTrue(first.contains("The war between Alpha and Beta has ended (ADMIN_ENDED)."), first);

        buffer.reset();
        host.run(world, new HostScript(
                "join Alice",
                "as Alice nation relations",
                "as Alice nation politics",
                "as Alice war history",
                "as Alice bounty list",
                "player info Bob"));
        String second = buffer.toString(StandardCharsets.UTF_8);
        assertTrue(second.contains("Allies: Gamma"), second);
        assertTrue(second.contains("Gamma and Alpha formed an alliance"), second);
        assertTrue(second.contains("Alpha vs Beta [attrition]"), second);
        assertTrue(second.contains("Bob: 200 (1 bounty(ies))"), second);
        assertTrue(second.contains("Online: false (last seen just now ago)"), second);
    }
}
