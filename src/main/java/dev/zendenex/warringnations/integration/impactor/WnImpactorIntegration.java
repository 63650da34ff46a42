package dev.zendenex.warringnations.integration.impactor;

import dev.zendenex.warringnations.api.WnEconomyBridge;

import java.math.BigDecimal;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.impactdev.impactor.api.economy.EconomyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Optional integration with Impactor: moves money to and from a player's Impactor account,
 * looked up by the player's UUID, via {@code withdraw}/{@code deposit}.
 */
public final class WnImpactorIntegration implements WnEconomyBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/Impactor");

    private WnImpactorIntegration() {}

    /** Whether the Impactor runtime is present. Touches {@link EconomyService}. */
    private static boolean isImpactorAvailable() {
        try {
            // LinkageError if Impactor is missing; IllegalStateException if its service isn't ready.
            EconomyService.instance();
            return true;
        } catch (LinkageError | IllegalStateException notLoaded) {
            return false;
        }
    }

    /**
     * If Impactor is installed, wires it as WarringNations' wallet bridge. Returns {@code true} if
     * the bridge was installed.
     */
    public static boolean installIfAvailable() {
        if (!isImpactorAvailable()) return false;
        WnEconomyBridge.Holder.install(new WnImpactorIntegration());
        LOGGER.info("Impactor detected: nation treasuries can now exchange currency with player wallets.");
        return true;
    }

    @Override
    public boolean available() {
        // Probed on every call rather than cached, so a service that stops being ready reports
        // false.
        return isImpactorAvailable();
    }

    @Override
    public CompletableFuture<Boolean> tryWithdrawFromWallet(UUID player, long amount) {
        // The account is fetched asynchronously. Any exception in the lookup or the withdrawal is
        // logged and becomes false.
        return EconomyService.instance().account(player).thenApply(account -> {
            BigDecimal toTake = BigDecimal.valueOf(amount);
            // Only withdraw if there is enough to cover it.
            if (account.balance().compareTo(toTake) < 0) return false;
            // The balance check and withdraw are separate calls, so successful() still decides the
            // result. Example: with balance 50, withdrawing 80 returns false without calling
            // withdraw.
            return account.withdraw(toTake).successful();
        }).exceptionally(ex -> {
            LOGGER.warn("Impactor withdrawal failed for {}", player, ex);
            return false;
        });
    }

    @Override
    public CompletableFuture<Boolean> depositToWallet(UUID player, long amount) {
        return EconomyService.instance().account(player).thenApply(account -> {
            // Only the success flag is kept; the resulting balance is discarded.
            return account.deposit(BigDecimal.valueOf(amount)).successful();
        }).exceptionally(ex -> {
            LOGGER.warn("Impactor deposit failed for {}", player, ex);
            return false;
        });
    }
}
