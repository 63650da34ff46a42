package dev.zendenex.nationsandwars.integration.lightmanscurrency;

import dev.zendenex.nationsandwars.api.WnEconomyBridge;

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
 * Lightman's Currency bridge: nation to player-wallet exchanges deal in the "main"
 * coin chain. Gated on {@link #isAvailable()} so no LC types load without the mod.
 */
public final class WnLightmansCurrencyIntegration implements WnEconomyBridge {
    private static final Logger LOGGER =
            LoggerFactory.getLogger("WarringNations/LightmansCurrency");

    private WnLightmansCurrencyIntegration() {
    }

    /** True only if the LC API is present on this server. */
    private static boolean isAvailable() {
        try {
            // Touching the LC API loads its classes, so a missing mod shows up as a LinkageError
            // rather than an exception.
            MoneyAPI.getApi();
            return true;
        } catch (LinkageError ignored) {
            return false;
        }
    }

    /** Installs this bridge as the economy provider when LC is present; returns whether it was. */
    public static boolean installIfAvailable() {
        // The bridge is built and installed only after LC has been found.
        if (!isAvailable()) return false;
        WnEconomyBridge.Holder.install(new WnLightmansCurrencyIntegration());
        LOGGER.info("Lightman's Currency detected: nation treasuries can now exchange currency with player wallets.");
        return true;
    }

    /** The live player by UUID, or null if not online. */
    private static ServerPlayer resolvePlayer(UUID playerId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getPlayerList().getPlayer(playerId);
    }

    @Override
    public boolean available() {
        // Checked again on every call rather than cached.
        return isAvailable();
    }

    @Override
    public CompletableFuture<Boolean> tryWithdrawFromWallet(UUID playerId, long goldAmount) {
        ServerPlayer player = resolvePlayer(playerId);
        // With no server running or the player offline, this fails without touching any wallet.
        // Every returned future is already completed.
        if (player == null) return CompletableFuture.completedFuture(false);

        IMoneyHolder wallet = MoneyAPI.getApi().GetPlayersMoneyHandler(player);
        // Reject partial payment: check the full amount extracts before removing it, so
        // failure can never take coins from the wallet without the player paying in full.
        MoneyValue requested = CoinValue.fromNumber("main", goldAmount);
        // The code counts an empty remainder as full success, so any leftover rejects the whole
        // payment.
        if (!wallet.extractMoney(requested, true).isEmpty()) {
            return CompletableFuture.completedFuture(false);
        }
        // Reports true only if the real extraction also leaves nothing behind.
        return CompletableFuture.completedFuture(wallet.extractMoney(requested, false).isEmpty());
    }

    @Override
    public CompletableFuture<Boolean> depositToWallet(UUID playerId, long goldAmount) {
        ServerPlayer player = resolvePlayer(playerId);
        if (player == null) return CompletableFuture.completedFuture(false);

        IMoneyHolder wallet = MoneyAPI.getApi().GetPlayersMoneyHandler(player);
        // Uses the same "main" chain as withdrawals, so a deposit and a withdrawal of the same
        // goldAmount are the same coin value.
        MoneyValue offered = CoinValue.fromNumber("main", goldAmount);
        // A dry run first, so a wallet that cannot take the full amount receives nothing.
        if (!wallet.insertMoney(offered, true).isEmpty()) {
            return CompletableFuture.completedFuture(false);
        }
        return CompletableFuture.completedFuture(wallet.insertMoney(offered, false).isEmpty());
    }
}
