package dev.zendenex.warringnations.integration.sgeconomy;

import dev.zendenex.warringnations.api.WnEconomyBridge;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.sirgrantd.sg_economy.api.EconomyEventProvider;
import net.sirgrantd.sg_economy.api.SGEconomyApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges the nation treasury to SG-Economy: a nation's bank becomes a withdraw/deposit source for
 * a player's wallet. SG-Economy owns the wallet balance, so WarringNations stores no balance — it
 * just moves value between the two systems through {@link WnEconomyBridge.Holder}.
 *
 * <p>Detection ({@link #isAvailable}) is isolated in its own method and catches {@link LinkageError},
 * so if SG-Economy can't link the bridge is simply never installed. The bridge methods themselves
 * run only after installation, so they make direct calls.
 */
public final class WnSgEconomyIntegration implements WnEconomyBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/SgEconomy");

    private WnSgEconomyIntegration() {}

    /**
     * The single SG-Economy touch-point for detection. Calling into the API triggers linking of
     * SGEconomyApi; a {@link LinkageError} means the mod isn't there or is incompatible, so the Error
     * is caught — {@link LinkageError} is not an Exception — and reported unavailable.
     */
    private static boolean isAvailable() {
        try {
            // Detection runs on every call; nothing here caches the result.
            SGEconomyApi.get();
            return true;
        } catch (LinkageError absent) {
            return false;
        }
    }

    /** Detects SG-Economy and installs the bridge if it resolves. Safe to call when it's absent. */
    public static boolean installIfAvailable() {
        if (!isAvailable()) {
            return false;
        }
        // The bridge is installed only after SGEconomyApi has linked once, so its methods can call
        // the API directly.
        WnEconomyBridge.Holder.install(new WnSgEconomyIntegration());
        LOGGER.info("SG-Economy detected: nation treasuries can now exchange currency with player wallets.");
        return true;
    }

    /** Resolves an online player on this server, or null if there's no server or they're not online. */
    private static ServerPlayer resolvePlayer(UUID uuid) {
        // getCurrentServer() is null while no server is running, and that is treated like an
        // offline player.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getPlayerList().getPlayer(uuid);
    }

    @Override
    public boolean available() {
        // Re-probes on each call rather than reporting a value fixed at install time.
        return isAvailable();
    }

    @Override
    public CompletableFuture<Boolean> tryWithdrawFromWallet(UUID playerId, long amount) {
        ServerPlayer player = resolvePlayer(playerId);
        if (player == null) {
            // The wallet is only reachable for a player online on this server.
            return CompletableFuture.completedFuture(false);
        }
        EconomyEventProvider economy = SGEconomyApi.get();
        // Refuse up front when the wallet can't cover the amount.
        if (!economy.hasBalance(player, amount)) {
            return CompletableFuture.completedFuture(false);
        }
        // withdrawBalance's own result is returned, so a refusal at this point also yields false.
        // All futures here are already complete, because the work runs on the caller's thread.
        return CompletableFuture.completedFuture(economy.withdrawBalance(player, amount));
    }

    @Override
    public CompletableFuture<Boolean> depositToWallet(UUID playerId, long amount) {
        ServerPlayer player = resolvePlayer(playerId);
        if (player == null) {
            return CompletableFuture.completedFuture(false);
        }
        // An offline player, or a false from depositBalance, completes with false.
        return CompletableFuture.completedFuture(SGEconomyApi.get().depositBalance(player, amount));
    }
}
