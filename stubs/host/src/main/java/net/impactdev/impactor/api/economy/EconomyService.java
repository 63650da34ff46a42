// Stand-in for Impactor's EconomyService (the host, not shipped with the mod): only what Warring Nations calls.
// In memory: one account per UUID, opened with a zero balance the first time it is asked for.
package net.impactdev.impactor.api.economy;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.impactdev.impactor.api.economy.accounts.Account;

public class EconomyService {
    private static volatile EconomyService instance;

    private final Map<UUID, Account> accounts = new ConcurrentHashMap<>();

    /** The running service; throws IllegalStateException while Impactor is not started (absent). */
    public static EconomyService instance() {
        EconomyService service = instance;
        if (service == null) throw new IllegalStateException("Impactor's economy service is not running");
        return service;
    }

    /** Host side: starts a fresh in-memory service (Impactor present). */
    public static EconomyService start() {
        instance = new EconomyService();
        return instance;
    }

    /** Host side: stops the service (Impactor absent again). */
    public static void stop() {
        instance = null;
    }

    public CompletableFuture<Account> account(UUID owner) {
        return CompletableFuture.completedFuture(accounts.computeIfAbsent(owner, Account::new));
    }
}
