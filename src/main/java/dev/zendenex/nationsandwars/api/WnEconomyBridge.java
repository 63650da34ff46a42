package dev.zendenex.nationsandwars.api;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Bridge to a player wallet backend. When {@link #available()} is {@code false},
 * callers should not attempt wallet transfers.
 */
public interface WnEconomyBridge {

    /** Whether a real implementation is installed. */
    boolean available();

    /**
     * Withdraw {@code minor} from {@code playerUuid}'s wallet. Completes with {@code true} when funded.
     */
    CompletableFuture<Boolean> tryWithdrawFromWallet(UUID playerUuid, long minor);

    /**
     * Deposit {@code minor} to {@code playerUuid}'s wallet.
     */
    CompletableFuture<Boolean> depositToWallet(UUID playerUuid, long minor);

    // ── holder ────────────────────────────────────────────────────────────────────────────────

    final class Holder {
        /**
         * Starts as NONE, so get() has a usable bridge before any install. Volatile makes an
         * install on one thread visible to readers on other threads.
         */
        private static volatile WnEconomyBridge instance = NONE;
        private Holder() {}
        public static WnEconomyBridge get()                   { return instance; }
        /**
         * Replaces the bridge for every later get(). Callers that already fetched the old instance
         * keep using it.
         */
        public static void install(WnEconomyBridge impl)      { instance = impl; }
    }

    /** No-op bridge used when no backend is present; all wallet calls complete with {@code false}. */
    WnEconomyBridge NONE = new WnEconomyBridge() {
        @Override public boolean available()                                              { return false; }
        // Completes immediately with false, so chained callers treat every withdrawal as unfunded
        // without waiting.
        @Override public CompletableFuture<Boolean> tryWithdrawFromWallet(UUID p, long m) { return CompletableFuture.completedFuture(false); }
        @Override public CompletableFuture<Boolean> depositToWallet(UUID p, long m)      { return CompletableFuture.completedFuture(false); }
    };
}
