/*
 * Adapts Lightman's Currency team bank accounts to WarringNations' EconomyProvider contract. An
 * account reference's external id is parsed as a numeric team id, the team is looked up through
 * TeamAPI, and its bank account is read or changed synchronously, with every result wrapped in an
 * already completed future. Amounts are plain longs turned into CoinValue under "main", and
 * balances are read back as core values. Only institution accounts are offered; players have no
 * wallet here.
 */
package dev.zendenex.warringnations.integration.lightmanscurrency;

import dev.zendenex.warringnations.api.economy.EconomyAccountRef;
import dev.zendenex.warringnations.api.economy.EconomyCapability;
import dev.zendenex.warringnations.api.economy.EconomyProvider;
import dev.zendenex.warringnations.api.economy.EconomyProviderRegistry;
import dev.zendenex.warringnations.api.economy.EconomyResult;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import io.github.lightman314.lightmanscurrency.api.teams.TeamAPI;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements {@link EconomyProvider} on top of Lightman's Currency, backing a nation's treasury
 * with a Team's bank account. Team accounts are resolved through
 * {@code TeamAPI.getApi().GetTeam(...)} / {@code ITeam.getBankAccount()}.
 */
public final class WnLightmansCurrencyEconomyProvider implements EconomyProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/LightmansCurrency");

	private static final Set<EconomyCapability> CAPABILITIES = Set.of(
			EconomyCapability.INSTITUTION_ACCOUNTS);

	private WnLightmansCurrencyEconomyProvider() {}

	private static boolean isAvailable() {
		try {
			// Only LinkageError is caught, so a reachable TeamAPI.getApi() is the whole test; an
			// absent mod shows up as a class-loading error.
			TeamAPI.getApi();
			return true;
		} catch (LinkageError notLoaded) {
			return false;
		}
	}

	/** If Lightman's Currency is installed, registers this provider with WarringNations. */
	public static void installIfAvailable() {
		if (!isAvailable()) return;
		EconomyProviderRegistry.register(new WnLightmansCurrencyEconomyProvider());
		LOGGER.info("Lightman's Currency detected: registered as an economy provider (can back nation treasuries via a Team bank account).");
	}

	@Override
	public String id() {
		return "lightmanscurrency";
	}

	@Override
	public boolean available() {
		return isAvailable();
	}

	@Override
	public Set<EconomyCapability> capabilities() {
		return available() ? CAPABILITIES : Set.of();
	}

	/**
	 * Non-numeric ids such as "abc" give empty, which callers report the same way as a missing
	 * team.
	 */
	private static Optional<Long> parseTeamId(EconomyAccountRef ref) {
		try {
			return Optional.of(Long.parseLong(ref.externalId()));
		} catch (NumberFormatException ignored) {
			return Optional.empty();
		}
	}

	private static Optional<IBankAccount> resolveAccount(EconomyAccountRef ref) {
		var id = parseTeamId(ref);
		if (id.isEmpty()) return Optional.empty();
		var team = TeamAPI.getApi().GetTeam(false, id.get());
		// A missing team, a team without a bank account, or a null account all resolve to empty.
		if (team == null || !team.hasBankAccount()) return Optional.empty();
		return Optional.ofNullable(team.getBankAccount());
	}

	private static long coreValueOf(IBankAccount account) {
		// The zero-valued CoinValue exists only to supply the unique name under which stored money
		// is keyed; a null entry means nothing is stored and reads as 0.
		var core = CoinValue.fromNumber("main", 0L);
		var stored = account.getStoredMoney().valueOf(core.getUniqueName());
		return stored == null ? 0L : stored.getCoreValue();
	}

	@Override
	public CompletableFuture<Optional<Long>> balanceOf(EconomyAccountRef ref) {
		try {
			// Errors from the lookup or the read are logged and reported as an empty balance, the
			// same as an unknown account.
			return CompletableFuture.completedFuture(resolveAccount(ref).map(WnLightmansCurrencyEconomyProvider::coreValueOf));
		} catch (Exception ex) {
			LOGGER.warn("Lightman's Currency balance query failed for {}", ref, ex);
			return CompletableFuture.completedFuture(Optional.empty());
		}
	}

	@Override
	public CompletableFuture<EconomyResult> deposit(EconomyAccountRef ref, long amount, String source, String memo) {
		try {
			var account = resolveAccount(ref);
			if (account.isEmpty()) return CompletableFuture.completedFuture(EconomyResult.failure("no such Team bank account"));
			var value = CoinValue.fromNumber("main", amount);
			// insertMoney returns what it could not place, so empty means the whole amount fits;
			// the simulated call (true) checks this before the real one (false) changes the
			// account.
			if (!account.get().insertMoney(value, true).isEmpty()) {
				return CompletableFuture.completedFuture(EconomyResult.failure("could not deposit the full amount"));
			}
			var remaining = account.get().insertMoney(value, false);
			if (!remaining.isEmpty()) return CompletableFuture.completedFuture(EconomyResult.failure("could not deposit the full amount"));
			// Success carries the balance read after the change.
			return CompletableFuture.completedFuture(EconomyResult.success(coreValueOf(account.get())));
		} catch (Exception ex) {
			LOGGER.warn("Lightman's Currency deposit failed for {}", ref, ex);
			return CompletableFuture.completedFuture(EconomyResult.failure(ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName()));
		}
	}

	@Override
	public CompletableFuture<EconomyResult> withdraw(EconomyAccountRef ref, long amount, String reason, String memo) {
		try {
			var account = resolveAccount(ref);
			if (account.isEmpty()) return CompletableFuture.completedFuture(EconomyResult.failure("no such Team bank account"));
			var value = CoinValue.fromNumber("main", amount);
			// A non-empty remainder from the simulated extract means the account cannot cover the
			// amount, so nothing is taken.
			if (!account.get().extractMoney(value, true).isEmpty()) {
				return CompletableFuture.completedFuture(EconomyResult.failure("insufficient funds"));
			}
			var remaining = account.get().extractMoney(value, false);
			if (!remaining.isEmpty()) return CompletableFuture.completedFuture(EconomyResult.failure("could not withdraw the full amount"));
			return CompletableFuture.completedFuture(EconomyResult.success(coreValueOf(account.get())));
		} catch (Exception ex) {
			LOGGER.warn("Lightman's Currency withdraw failed for {}", ref, ex);
			return CompletableFuture.completedFuture(EconomyResult.failure(ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName()));
		}
	}

	@Override
	public CompletableFuture<Optional<EconomyAccountRef>> primaryWalletOf(UUID playerId) {
		// Team accounts are the only kind resolved, which matches PLAYER_WALLETS being absent from
		// the capabilities.
		return CompletableFuture.completedFuture(Optional.empty());
	}
}
