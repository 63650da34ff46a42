package dev.zendenex.warringnations.integration.lightmanscurrency;

import dev.zendenex.warringnations.api.WnEconomyBridge;

import io.github.lightman314.lightmanscurrency.api.money.MoneyAPI;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import io.github.lightman314.lightmanscurrency.api.money.value.holder.IMoneyHolder;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Optional integration with Lightman's Currency.
 *
 * <p>Moves money to and from an online player's {@link IMoneyHolder}, obtained through
 * {@code GetPlayersMoneyHandler(player)}. Offline players are not supported.
 */
public final class WnLightmansCurrencyIntegration implements WnEconomyBridge {

	private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/LightmansCurrency");

	private WnLightmansCurrencyIntegration() {}

	/** Whether the Lightman's Currency runtime is present. Touches {@link MoneyAPI}. */
	private static boolean isAvailable() {
		try {
			MoneyAPI.getApi();
			return true;
		} catch (LinkageError notLoaded) {
			return false;
		}
	}

	/**
	 * If Lightman's Currency is installed, wires it as WarringNations' wallet bridge. Returns
	 * {@code true} if the bridge was installed.
	 */
	public static boolean installIfAvailable() {
		if (!isAvailable()) return false;
		WnEconomyBridge.Holder.install(new WnLightmansCurrencyIntegration());
		LOGGER.info("Lightman's Currency detected: nation treasuries can now exchange currency with player wallets.");
		return true;
	}

	/**
	 * Null both when no server is running and when the player is offline. Callers treat either as
	 * false without moving money.
	 */
	private static ServerPlayer resolvePlayer(UUID playerId) {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		return server == null ? null : server.getPlayerList().getPlayer(playerId);
	}

	@Override
	public boolean available() {
		return isAvailable();
	}

	@Override
	public CompletableFuture<Boolean> tryWithdrawFromWallet(UUID player, long amount) {
		ServerPlayer online = resolvePlayer(player);
		if (online == null) return CompletableFuture.completedFuture(false);
		// The money handler comes from a live ServerPlayer, which is why offline players cannot be
		// paid or charged.
		IMoneyHolder wallet = MoneyAPI.getApi().GetPlayersMoneyHandler(online);
		MoneyValue toTake = CoinValue.fromNumber("main", amount);
		// Simulate first, and only extract if the wallet can cover the full amount.
		// extractMoney returns what it could not take, so empty means success.
		if (!wallet.extractMoney(toTake, true).isEmpty()) return CompletableFuture.completedFuture(false);
		// The real extraction is checked on its own, as the wallet may differ from what the
		// simulation saw.
		return CompletableFuture.completedFuture(wallet.extractMoney(toTake, false).isEmpty());
	}

	@Override
	public CompletableFuture<Boolean> depositToWallet(UUID player, long amount) {
		ServerPlayer online = resolvePlayer(player);
		if (online == null) return CompletableFuture.completedFuture(false);
		IMoneyHolder wallet = MoneyAPI.getApi().GetPlayersMoneyHandler(online);
		MoneyValue toGive = CoinValue.fromNumber("main", amount);
		// A simulated insert first: if the wallet cannot take the whole amount, nothing is given
		// and the result is false.
		if (!wallet.insertMoney(toGive, true).isEmpty()) return CompletableFuture.completedFuture(false);
		// The real insert succeeds only if nothing is left over.
		return CompletableFuture.completedFuture(wallet.insertMoney(toGive, false).isEmpty());
	}
}
