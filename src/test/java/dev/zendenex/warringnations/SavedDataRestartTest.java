/*
 * Runs the mod twice on one world directory through the console host, restarting the economy
 * service between the runs. The first script builds diplomacy, a bounty, treasury funds and a war,
 * then ends the war. The second only rejoins Alice and queries, so each expected line must come
 * from what the first run saved and the second loaded.
 */
package dev.zendenex.warringnations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.impactdev.impactor.api.economy.EconomyService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stores beyond nations and claims kept in the world's saved data across a stop and a new start. */
class SavedDataRestartTest {

    @TempDir
    Path gameDir;

    @Test
    void diplomacyWarHistoryBountiesPlayerNamesAndBalancesSurviveARestart() throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The host writes every server and player message into buffer, which both runs share; it
        // is read after each run and reset before the second.
        ConsoleHost host = new ConsoleHost(WarringNations.class.getName(), List.of("impactor"), gameDir,
                new PrintStream(buffer, true, StandardCharsets.UTF_8));
        Path world = gameDir.resolve("world");
        // Derived the way offline-mode Minecraft derives a player's id from the name, so the 250
        // goes to the account of the Alice who joins in the script.
        UUID alice = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8));
        EconomyService.instance().account(alice).join().deposit(BigDecimal.valueOf(250));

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
        // Seeing the war's end here shows the first run got through its whole script before the
        // restart.
        assertTrue(first.contains("The war between Alpha and Beta has ended (ADMIN_ENDED)."), first);

        buffer.reset();
        EconomyService.start(); // Impactor's memory is gone after a restart, as in a new process
        host.run(world, new HostScript(
                "join Alice",
                "as Alice nation treasury deposit 100", "tick 1",
                "as Alice nation info",
                "as Alice nation relations",
                "as Alice nation politics",
                "as Alice war history",
                "as Alice bounty list",
                "player info Bob"));
        String second = buffer.toString(StandardCharsets.UTF_8);
        assertTrue(second.contains("[Alice] Deposited 100 into Alpha's treasury."), second);
        // A treasury holding only the 100 deposit would read 100, so 400 shows the first run's
        // treasury was loaded before the deposit.
        assertTrue(second.contains("Treasury: 400\n"), second);
        assertTrue(second.contains("Allies: Gamma"), second);
        assertTrue(second.contains("Gamma and Alpha formed an alliance"), second);
        assertTrue(second.contains("Alpha vs Beta [attrition]"), second);
        assertTrue(second.contains("Bob: 200 (1 bounty(ies))"), second);
        // Bob never joins the second run, so this entry can only come from the saved name cache.
        assertTrue(second.contains("Online: false (last seen just now ago)"), second);
    }
}
