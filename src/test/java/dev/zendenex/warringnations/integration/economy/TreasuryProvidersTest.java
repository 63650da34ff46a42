/*
 * Exercises nation treasuries against three bank integrations. Each test brings the relevant bank
 * API up, then runs the provider installation the server start performs. It binds a new nation's
 * treasury to an account reference whose first part is the provider id, and drives credits and
 * debits through NationTreasuryService. Installed providers and the active provider are static, so
 * the after-each step uninstalls every bank and resets the registry; otherwise a provider from one
 * test would stay active in the next.
 */
package dev.zendenex.warringnations.integration.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.WarringNations;
import dev.zendenex.warringnations.api.economy.EconomyAccountRef;
import dev.zendenex.warringnations.api.economy.EconomyProvider;
import dev.zendenex.warringnations.api.economy.EconomyProviderRegistry;
import dev.zendenex.warringnations.integration.impactor.WnImpactorEconomyProvider;
import dev.zendenex.warringnations.integration.lightmanscurrency.WnLightmansCurrencyEconomyProvider;
import dev.zendenex.warringnations.integration.ubs.WnUbsEconomyProvider;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationTreasuryService;
import dev.zendenex.warringnations.save.EconomyIdempotencyStore;
import host.ConsoleHost;
import io.github.lightman314.lightmanscurrency.api.money.MoneyAPI;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import io.github.lightman314.lightmanscurrency.api.teams.TeamAPI;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import net.austizz.ultimatebankingsystem.api.UltimateBankingApi;
import net.austizz.ultimatebankingsystem.api.UltimateBankingApiProvider;
import net.impactdev.impactor.api.economy.EconomyService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Nation treasuries backed by UBS, Impactor and Lightman's team banks, through the treasury service. */
class TreasuryProvidersTest {

    private final NationDirectory nations = new NationDirectory();
    /**
     * One treasury service and its idempotency store serve every call in a test, and each call
     * passes a distinct key such as in-1 or out-2.
     */
    private final NationTreasuryService treasury = new NationTreasuryService(new EconomyIdempotencyStore());

    @AfterEach
    void banksAbsentAgain() {
        UltimateBankingApiProvider.uninstall();
        EconomyService.stop();
        MoneyAPI.uninstall();
        EconomyProviderRegistry.reset();
    }

    /** What WarringNations.onServerStarting does, with the default economyProviderId. */
    private static void installProviders(String configuredId) {
        // Each installIfAvailable adds its provider only when that bank's API is up; this order
        // makes UBS the first installed when all three are present.
        WnUbsEconomyProvider.installIfAvailable();
        WnImpactorEconomyProvider.installIfAvailable();
        WnLightmansCurrencyEconomyProvider.installIfAvailable();
        // "auto" keeps the first installed provider, a known id selects that provider, and an
        // unknown id leaves EconomyProvider.NONE active, as the last test checks.
        EconomyProviderRegistry.applyConfiguredProvider(configuredId);
    }

    private Nation nationWithTreasury(EconomyAccountRef account) {
        NationId id = NationId.random();
        // The name counts existing nations, so nations created within one test get distinct names,
        // e.g. "Nation 1" then "Nation 2".
        Nation.create(nations, id, "Nation " + (nations.count() + 1), UUID.randomUUID());
        Nation nation = nations.findById(id).orElseThrow();
        nation.bindTreasuryAccount(account);
        return nation;
    }

    /** 100 in, an overdraft of 150 refused, 40 out: 60 left. */
    private void balancesMoveAndOverdraftsAreRefused(Nation nation) {
        // BalanceChanged carries the change and then the new balance: crediting 100 to an empty
        // account gives (100, 100).
        assertEquals(List.of(new NationEvents.BalanceChanged(nation.id(), 100, 100)),
                treasury.credit(nation, 100, "in-1", "deposit"));
        // A debit larger than the balance yields no events and leaves the balance at 100.
        assertTrue(treasury.debit(nation, 150, "out-1", "withdraw").isEmpty());
        assertEquals(Optional.of(100L), treasury.balanceOf(nation));
        // Debiting 40 from 100 gives a change of -40 and a balance of 60.
        assertEquals(List.of(new NationEvents.BalanceChanged(nation.id(), -40, 60)),
                treasury.debit(nation, 40, "out-2", "withdraw"));
        assertEquals(Optional.of(60L), treasury.balanceOf(nation));
    }

    @Test
    void withNoBankNothingIsRegistered() {
        installProviders("auto");
        assertTrue(EconomyProviderRegistry.allInstalled().isEmpty());
        // With no bank API up, nothing registers, and the active provider is the NONE instance
        // rather than null.
        assertSame(EconomyProvider.NONE, EconomyProviderRegistry.active());
    }

    @Test
    void ubsAccountBacksATreasuryAndAWallet() {
        UltimateBankingApi ubs = UltimateBankingApiProvider.install();
        installProviders("auto");
        balancesMoveAndOverdraftsAreRefused(
                nationWithTreasury(new EconomyAccountRef("ubs", ubs.openAccount(UUID.randomUUID()).toString())));
        UUID player = UUID.randomUUID();
        // A second account opened for a player is what the provider must report as that player's
        // primary wallet, wrapped in a "ubs" reference.
        UUID wallet = ubs.openAccount(player);
        assertEquals(Optional.of(new EconomyAccountRef("ubs", wallet.toString())),
                EconomyProviderRegistry.active().primaryWalletOf(player).join());
    }

    @Test
    void impactorAccountBacksATreasury() {
        EconomyService.start();
        installProviders("auto");
        balancesMoveAndOverdraftsAreRefused(
                nationWithTreasury(new EconomyAccountRef("impactor", UUID.randomUUID().toString())));
    }

    @Test
    void lightmansTeamBankBacksATreasury() {
        MoneyAPI.install();
        // Team 7 gets a bank account, and the reference "7" below names that team.
        TeamAPI.getApi().createTeam(7L).createBankAccount();
        installProviders("auto");
        balancesMoveAndOverdraftsAreRefused(nationWithTreasury(new EconomyAccountRef("lightmanscurrency", "7")));
        // Team 99 was never created, so crediting a treasury bound to it returns no events.
        Nation noBank = nationWithTreasury(new EconomyAccountRef("lightmanscurrency", "99"));
        assertTrue(treasury.credit(noBank, 5, "in-x", "deposit").isEmpty());
    }

    @Test
    void nationBoundToATeamBankByCommandDepositsAndWithdraws(@TempDir Path gameDir) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The console host runs the commands in order against a world under the temp directory and
        // prints to the captured stream; a tick follows each player treasury command.
        new ConsoleHost(WarringNations.class.getName(), List.of("lightmanscurrency"), gameDir,
                new PrintStream(out, true, StandardCharsets.UTF_8)).run(gameDir.resolve("world"), new StringReader(
                String.join("\n", "join Alice", "as Alice nation create Alpha", "nation approve Alice",
                        "teambank 7", "nation bindtreasury Alpha 7", "nation treasury set Alpha 1000",
                        "as Alice nation treasury withdraw 300", "tick 1", "as Alice nation treasury deposit 100", "tick 1", "stop")));
        var bank = TeamAPI.getApi().GetTeam(false, 7L).getBankAccount().getStoredMoney();
        // The team bank must end at 1000 − 300 + 100 = 800 in the main coin's core value; the
        // console output is the failure message, so a failing run shows the transcript.
        assertEquals(800, bank.valueOf(CoinValue.fromNumber("main", 0).getUniqueName()).getCoreValue(),
                out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void autoKeepsTheFirstInstalledAndAConfiguredIdPicksAnother() {
        UltimateBankingApiProvider.install();
        EconomyService.start();
        MoneyAPI.install();
        // With all three banks up, "auto" keeps UBS, the first one installed.
        installProviders("auto");
        assertEquals(Set.of("ubs", "impactor", "lightmanscurrency"),
                EconomyProviderRegistry.allInstalled().stream().map(EconomyProvider::id).collect(Collectors.toSet()));
        assertEquals("ubs", EconomyProviderRegistry.active().id());
        EconomyProviderRegistry.applyConfiguredProvider("impactor");
        assertEquals("impactor", EconomyProviderRegistry.active().id());
        // An id no installed provider has drops the active provider to NONE instead of keeping
        // impactor.
        EconomyProviderRegistry.applyConfiguredProvider("gringotts");
        assertSame(EconomyProvider.NONE, EconomyProviderRegistry.active());
    }
}
