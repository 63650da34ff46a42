package dev.zendenex.nationsandwars.integration.sgeconomy;

import dev.zendenex.nationsandwars.api.WnEconomyBridge;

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
 * SG-Economy bridge: nation to player-wallet exchanges deal in this server's
 * SG-Economy balance of online players.
 *
 * <p>Gated on {@link #installIfAvailable()} so no SG-Economy types load (and no
 * {@link NoClassDefFoundError} reaches mod construction) when the mod isn't installed.
 */
public final class WnSgEconomyIntegration implements WnEconomyBridge {
    private static final Logger LOGGER =
            LoggerFactory.getLogger("WarringNations/SgEconomy");

    private WnSgEconomyIntegration() {
    }

    /** True only if the SG-Economy API is present on this server. */
    private static boolean isAvailable() {
        try {
            // Touching the SG-Economy API loads its classes; an absent mod surfaces as a
            // LinkageError.
            SGEconomyApi.get();
            return true;
        } catch (LinkageError ignored) {
            return false;
        }
    }

    /** Installs this bridge as the economy provider when SG-Economy is present; returns whether it was. */
    public static boolean installIfAvailable() {
        if (!isAvailable()) return false;
        // The bridge is built and installed only after SG-Economy has been found.
        WnEconomyBridge.Holder.install(new WnSgEconomyIntegration());
        LOGGER.info("SG-Economy detected: nation treasuries can now exchange currency with player wallets.");
        return true;
    }

    /** The live player by UUID, or null if not online. */
    private static ServerPlayer resolvePlayer(UUID playerId) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getPlayerList().getPlayer(playerId);
    }

    @Override
    public boolean available() {
        return isAvailable();
    }

    @Override
    public CompletableFuture<Boolean> tryWithdrawFromWallet(UUID playerId, long goldAmount) {
        ServerPlayer player = resolvePlayer(playerId);
        // Offline player or no running server: returns false and changes no balance.
        if (player == null) return CompletableFuture.completedFuture(false);

        EconomyEventProvider economy = SGEconomyApi.get();
        // Short-circuit order matters: the withdrawal runs only when the balance check passes.
        // Either step failing reports false.
        if (!economy.hasBalance(player, goldAmount) || !economy.withdrawBalance(player, goldAmount)) {
            return CompletableFuture.completedFuture(false);
        }
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public CompletableFuture<Boolean> depositToWallet(UUID playerId, long goldAmount) {
        ServerPlayer player = resolvePlayer(playerId);
        if (player == null) return CompletableFuture.completedFuture(false);

        // No pre-check here. The result is whatever depositBalance reports.
        return CompletableFuture.completedFuture(SGEconomyApi.get().depositBalance(player, goldAmount));
    }
}
