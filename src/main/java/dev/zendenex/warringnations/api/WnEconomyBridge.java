package dev.zendenex.warringnations.api;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Bridge Warring Nations uses to withdraw and deposit player wallet funds.
 *
 * <p>Both operations are asynchronous and complete with {@code false} on failure.
 */
public interface WnEconomyBridge {
    /** The no-op bridge used until another one is installed. */
    WnEconomyBridge NONE = new WnEconomyBridge() {
        // Callers are expected to check this before attempting a withdraw or deposit; NONE always
        // answers false.
        @Override public boolean available() { return false; }
        // The player and amount are ignored; nothing is withdrawn.
        @Override public CompletableFuture<Boolean> tryWithdrawFromWallet(UUID playerId, long amount) {
            // Already completed, so dependent stages added with the non-async CompletableFuture
            // methods run at once on the thread that adds them.
            return CompletableFuture.completedFuture(false);
        }

        // Deposits fail the same way: no funds move and the result is false.
        @Override public CompletableFuture<Boolean> depositToWallet(UUID playerId, long amount) {
            // Also completed up front; callers that wait on it never block.
            return CompletableFuture.completedFuture(false);
        }
    };

    /** True when wallet operations can be attempted. */
    boolean available();

    /** Withdraws {@code amount} from the player's wallet. Completes true on success. */
    CompletableFuture<Boolean> tryWithdrawFromWallet(UUID playerId, long amount);

    /** Deposits {@code amount} into the player's wallet. Completes true on success. */
    CompletableFuture<Boolean> depositToWallet(UUID playerId, long amount);

    /** Holder for the replaceable bridge instance. */
    final class Holder {
        /**
         * Starts as NONE, so get returns a usable bridge before any install. It returns null only
         * if null is installed.
         */
        private static volatile WnEconomyBridge instance = NONE;

        /**
         * Only the static get and install are used; no instance is meant to exist.
         */
        private Holder() {}

        /** The current bridge, defaulting to {@link WnEconomyBridge#NONE}. */
        public static WnEconomyBridge get() { return instance; }
        /** Installs a bridge. */
        public static void install(WnEconomyBridge bridge) { instance = bridge; }
    }
}
