/*
 * Drives the mod through a console host with the Impactor economy loaded, typing commands as
 * joined players and checking the printed replies for treasury, bounties, nation XP, diplomacy,
 * blocs, claims and PvP opt-out. Every test calls run, which starts a named world under the shared
 * temporary game directory, creates and approves three nations, replays the test's lines and ends
 * with stop. All output goes into one shared buffer that run clears first, so each result holds
 * only that run. Wallet balances are set and read directly through the economy service, before and
 * after a run.
 */
package dev.zendenex.warringnations.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.WarringNations;
import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.impactdev.impactor.api.economy.EconomyService;
import net.impactdev.impactor.api.economy.accounts.Account;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Treasury and bounty (Impactor present), diplomacy and blocs, claims and PvP opt-out, typed as players. */
class TreasuryDiplomacyClaimCommandsTest {

    /**
     * Static, so the single host built in constructMod and every world share one game directory;
     * config files written by one test stay visible to later tests unless rewritten or removed.
     */
    @TempDir
    static Path gameDir;
    private static final ByteArrayOutputStream BUFFER = new ByteArrayOutputStream();
    private static ConsoleHost host;

    @BeforeAll
    static void constructMod() throws Exception {
        // The list names impactor, so the economy that the treasury and bounty tests check is
        // present; output goes through an auto-flushing UTF-8 stream into BUFFER.
        host = new ConsoleHost(WarringNations.class.getName(), List.of("impactor"), gameDir,
                new PrintStream(BUFFER, true, StandardCharsets.UTF_8));
    }

    /** Runs a fresh world with the approved nations Alpha (Alice), Beta (Bob) and Gamma (Carol), then the lines. */
    private static String run(String world, String... lines) throws Exception {
        // Clearing first keeps earlier runs' output out of the returned text and so out of the
        // assertions.
        BUFFER.reset();
        // Setup and test lines are joined by newlines and stop is appended so the run ends once
        // the script is read; reusing a world name reopens that world with its saved state, which
        // the xp and switches tests rely on.
        host.run(gameDir.resolve(world), new StringReader(String.join("\n",
                "join Alice", "join Bob", "join Carol",
                "as Alice nation create Alpha", "nation approve Alice",
                "as Bob nation create Beta", "nation approve Bob",
                "as Carol nation create Gamma", "nation approve Carol")
                + "\n" + String.join("\n", lines) + "\nstop"));
        return BUFFER.toString(StandardCharsets.UTF_8);
    }

    private static Account wallet(String name) {
        // Builds the name-based UUID from "OfflinePlayer:" plus the name, the same id the host's
        // joined player of that name ends up with, as the balance assertions show.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        // account returns a future; join blocks until it completes so the test gets the account
        // directly.
        return EconomyService.instance().account(id).join();
    }

    @Test
    void treasuryMovesWalletMoneyAndBountiesPayTheKiller() throws Exception {
        // Funded before the world runs; after deposit 300 and withdraw 50 Alice's wallet holds
        // 1000 - 300 + 50 = 750.
        wallet("Alice").deposit(BigDecimal.valueOf(1000));
        String out = run("treasury",
                "as Alice nation treasury deposit 300",
                "tick 1",
                "as Alice nation treasury withdraw 50",
                "tick 1",
                "as Alice bounty post Carol 100",
                "as Alice bounty list",
                "kill Bob Carol",
                "tick 1",
                "as Alice bounty post Carol 100",
                "as Alice bounty cancel Carol",
                "as Alice nation info");
        assertTrue(out.contains("[Alice] Deposited 300 into Alpha's treasury."), out);
        assertTrue(out.contains("[Alice] Withdrew 50 from Alpha's treasury."), out);
        assertTrue(out.contains("[Alice] === Active Bounties ===\nCarol: 100"), out);
        assertTrue(out.contains("[Bob] [Bounty] You collected 100 for killing Carol!"), out);
        assertTrue(out.contains("[Alice] Bounty on Carol cancelled. 100 refunded to Alpha's treasury."), out);
        // Treasury trace: 300 - 50 = 250, less 100 for the first bounty that Bob collects gives
        // 150; the second bounty takes 100 and its cancel refunds 100, leaving 150.
        assertTrue(out.contains("Treasury: 150\n"), out);
        assertEquals(0, wallet("Alice").balance().compareTo(BigDecimal.valueOf(750)));
        // Bob's wallet started empty, so his whole balance is the 100 paid for killing Carol; the
        // first name after kill is the killer.
        assertEquals(0, wallet("Bob").balance().compareTo(BigDecimal.valueOf(100)));
    }

    @Test
    void bountiesAndKothSwitchedOffAreRefusedAndABountyIsNotPaid() throws Exception {
        // First run creates the world and posts a 100 bounty on Carol, funded by the admin
        // treasury add, while bounties are still enabled.
        run("switches", "nation treasury add Alpha 100", "as Alice bounty post Carol 100");
        Path config = gameDir.resolve("config/warring-nations/wn-core-server.toml");
        Files.createDirectories(config.getParent());
        // Turns both features off through the server config before the same world is run again.
        Files.writeString(config, "[bounty]\nbountiesEnabled = false\n[koth]\nkothEnabled = false\n");
        BUFFER.reset();
        // The rerun only joins, since the nations and the earlier bounty are already saved;
        // finally deletes the config so later tests see the features enabled even if the run
        // throws.
        try {
            host.run(gameDir.resolve("switches"), new StringReader(
                    "join Alice\njoin Bob\njoin Carol\nas Alice bounty post Carol 10\nkoth list\nkill Bob Carol\ntick 1\nstop"));
        } finally {
            Files.delete(config);
        }
        String out = BUFFER.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("[Alice] This feature is disabled on this server: bounty"), out);
        // koth list is typed without as, so its refusal is printed under the Server tag.
        assertTrue(out.contains("[Server] This feature is disabled on this server: koth"), out);
        // Bob kills Carol while the bounty from the first run still stands, yet no payout message
        // may appear.
        assertFalse(out.contains("[Bounty]"), out);
    }

    @Test
    void playerClaimsAndDepositsEarnXpKeptOnTheNation() throws Exception {
        wallet("Alice").deposit(BigDecimal.valueOf(1000));
        StringBuilder row = new StringBuilder();
        // x = 0, 16, 32, 48, 64, 80 puts Alice in six chunks in a row, one player claim each.
        for (int x = 0; x <= 80; x += 16) row.append("tp Alice ").append(x).append(" 0\nas Alice claim\n");
        String out = run("xp",
                "as Alice nation ally request Beta", "as Bob nation ally accept Alpha",
                row.toString().strip(),
                "claim at minecraft:overworld 9 9 Alpha",
                "as Alice nation treasury deposit 1000", "tick 1");
        // split takes a regex, hence the escaped brackets; two pieces means the level-up line
        // appears exactly once in the run.
        assertEquals(2, out.split("\\[Alice] \\[Nations] Your nation reached level 2").length, out);
        BUFFER.reset();
        // Restarts the same world with only a join, so the level and XP shown come from saved
        // nation data.
        host.run(gameDir.resolve("xp"), new StringReader("join Alice\nas Alice nation info\nstop"));
        String restarted = BUFFER.toString(StandardCharsets.UTF_8);
        // 50 for the first ally, 6 x 10 for the player's claims, none for the admin's, 2 for 1000 deposited
        assertTrue(restarted.contains("Level: 2 (112 xp)"), restarted);
    }

    @Test
    void diplomacyAndBlocsChangeRelations() throws Exception {
        String out = run("diplomacy",
                "as Alice nation ally request Beta",
                "as Bob nation ally accept Alpha",
                "as Alice nation nap request Gamma",
                "as Carol nation nap accept Alpha",
                "as Alice nation enemy Gamma",
                "as Alice nation relations",
                "as Alice nation neutral Gamma",
                "as Alice nation relations",
                "as Alice bloc create Northern Pact",
                "as Alice bloc invite Beta",
                "as Bob bloc accept Northern Pact",
                "as Bob bloc info");
        assertTrue(out.contains("[Bob] You are now allied with Alpha."), out);
        assertTrue(out.contains("[Carol] Non-aggression pact active with Alpha."), out);
        assertTrue(out.contains("[Alice] --- Alpha Relations ---\nAllies: Beta\nEnemies: Gamma"), out);
        assertTrue(out.contains("[Alice] Relations with Gamma set to neutral."), out);
        assertTrue(out.contains("[Alice] --- Alpha Relations ---\nAllies: Beta\nEnemies: none"), out);
        assertTrue(out.contains("[Alice] Alliance bloc Northern Pact created."), out);
        assertTrue(out.contains("[Bob] Your nation has joined Northern Pact."), out);
        assertTrue(out.contains("[Bob] === Bloc: Northern Pact ===\nFounder: Alpha\nMembers: 2"), out);
    }

    @Test
    void claimsFollowContiguityAndCapAndPvpOptOutStopsDamage() throws Exception {
        Path config = gameDir.resolve("config/warring-nations/wn-core-server.toml");
        Files.createDirectories(config.getParent());
        // Turns contiguity on for this test only; the same file is rewritten to false after the
        // run.
        Files.writeString(config, "[claims]\nrequireContiguousClaims = true\n");
        StringBuilder row = new StringBuilder();
        // x = 16 to 128 are chunks 1 to 8 along the row; with chunk 0 already claimed, chunks 1 to
        // 7 bring Alpha to 8 claims, so the claim at x 128 meets the cap of 8.
        for (int x = 16; x <= 128; x += 16) row.append("tp Alice ").append(x).append(" 0\nas Alice claim\n");
        // The claim at x 40 lands in chunk 2, which does not touch chunk 0, so it is refused as
        // non-contiguous.
        String out = run("claims",
                "as Alice claim",
                "tp Alice 40 0", "as Alice claim",
                row.toString().strip(),
                "tp Alice 0 0", "as Bob claim",
                "as Alice protect", "as Alice unprotect",
                "tp Alice 112 0", "as Alice unclaim",
                "as Alice nation info",
                "as Alice pvp opt-out",
                "tp Alice 0 0", "as Alice nation home set",
                "tp Alice 500 500", "as Alice nation home go",
                "attack Bob Alice 5", "tick 110",
                "as Alice pvp nation opt-out",
                "as Bob war declare Alpha");
        // Written back to false rather than deleted, so later tests sharing the game directory
        // claim without contiguity.
        Files.writeString(config, "[claims]\nrequireContiguousClaims = false\n");
        assertTrue(out.contains("[Alice] Claims must border your existing territory."), out);
        assertTrue(out.contains("[Alice] Claim limit reached (8). Level up your nation to claim more."), out);
        assertTrue(out.contains("[Bob] This chunk is claimed by Alpha."), out);
        assertTrue(out.contains("[Alice] Chunk marked as protected infrastructure (1/5 used)."), out);
        assertTrue(out.contains("[Alice] Chunk protection removed."), out);
        assertTrue(out.contains("[Alice] Chunk unclaimed."), out);
        // Unclaiming at x 112 (chunk 7) drops the count from 8 to 7, and the protect then
        // unprotect pair leaves 0 of 5 protected.
        assertTrue(out.contains("Claims: 7/8 | Allies: 0\nProtected: 0/5"), out);
        assertTrue(out.contains("[Alice] You have opted out of PvP."), out);
        assertTrue(out.contains("[Alice] Teleported to your nation's home."), out);
        // After the nation-wide opt-out, Bob's declaration on Alpha is refused.
        assertTrue(out.contains("[Bob] Alpha has opted out of PvP and cannot be declared on."), out);
    }
}
