// Stand-in for Impactor's EconomyService (the host, not shipped with the mod): only what Warring Nations calls.
// One account per UUID, opened with a zero balance the first time it is asked for; kept with the world.
package net.impactdev.impactor.api.economy;

import java.math.BigDecimal;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import host.WorldStore;

import net.impactdev.impactor.api.economy.accounts.Account;
import net.minecraft.nbt.CompoundTag;

public class EconomyService {
    private static volatile EconomyService instance;

    private final Map<UUID, Account> accounts = new ConcurrentHashMap<>();
    private final WorldStore store = new WorldStore("impactor_economy", this::read, this::write);

    /** The running service; throws IllegalStateException while Impactor is not started (absent). */
    public static EconomyService instance() {
        EconomyService service = instance;
        if (service == null) throw new IllegalStateException("Impactor's economy service is not running");
        return service;
    }

    /** Host side: starts a fresh service (Impactor present); accounts are read back from the world when a server runs. */
    public static EconomyService start() {
        instance = new EconomyService();
        return instance;
    }

    /** Host side: stops the service (Impactor absent again). */
    public static void stop() {
        instance = null;
    }

    /** The world's balances replace those held for the same accounts. */
    private void read(CompoundTag tag) {
        for (String owner : tag.getAllKeys()) {
            Account account = new Account(UUID.fromString(owner));
            account.deposit(new BigDecimal(tag.getString(owner)));
            accounts.put(account.owner(), account);
        }
    }

    private void write(CompoundTag tag) {
        accounts.forEach((owner, account) -> tag.putString(owner.toString(), account.balance().toPlainString()));
    }

    public CompletableFuture<Account> account(UUID owner) {
        store.attach();
        return CompletableFuture.completedFuture(accounts.computeIfAbsent(owner, Account::new));
    }
}
