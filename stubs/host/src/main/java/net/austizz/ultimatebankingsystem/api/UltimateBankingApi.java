// Stand-in for Ultimate Banking System's finance API (the host, not shipped with the mod): only the
// methods Warring Nations calls by reflection. Accounts by account id with a balance, and each player's
// primary account, kept with the world. Unknown accounts, non-positive amounts and overdrafts are refused.
package net.austizz.ultimatebankingsystem.api;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import host.WorldStore;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class UltimateBankingApi {
    /** Outcome of a query or transaction: success with the balance after it, or the reason it was refused. */
    public record TransactionResponse(boolean success, BigDecimal balanceAfter, String reason) {
        static TransactionResponse ok(BigDecimal balance) {
            return new TransactionResponse(true, balance, null);
        }

        static TransactionResponse refused(String reason) {
            return new TransactionResponse(false, null, reason);
        }
    }

    /** What is known of an account without touching it. */
    public record AccountSnapshot(UUID accountId, UUID owner) {
    }

    private final Map<UUID, BigDecimal> balances = new HashMap<>();
    private final Map<UUID, UUID> owners = new HashMap<>();
    private final Map<UUID, UUID> primaryAccounts = new HashMap<>();
    private final WorldStore store = new WorldStore("ultimatebankingsystem", this::read, this::write);

    UltimateBankingApi() {
    }

    /** The world's accounts replace those held under the same ids. */
    private synchronized void read(CompoundTag tag) {
        ListTag accounts = tag.getList("accounts", 10);
        for (int i = 0; i < accounts.size(); i++) {
            CompoundTag a = accounts.getCompound(i);
            balances.put(a.getUUID("id"), new BigDecimal(a.getString("balance")));
            owners.put(a.getUUID("id"), a.getUUID("owner"));
            if (a.getBoolean("primary")) primaryAccounts.put(a.getUUID("owner"), a.getUUID("id"));
        }
    }

    private synchronized void write(CompoundTag tag) {
        ListTag accounts = new ListTag();
        balances.forEach((id, balance) -> {
            CompoundTag a = new CompoundTag();
            a.putUUID("id", id);
            a.putUUID("owner", owners.get(id));
            a.putString("balance", balance.toPlainString());
            a.putBoolean("primary", id.equals(primaryAccounts.get(owners.get(id))));
            accounts.add(a);
        });
        tag.put("accounts", accounts);
    }

    public String getApiVersion() {
        return "1";
    }

    /** Host side: opens an empty account for an owner (a player, or any institution id); a player's first one is primary. */
    public synchronized UUID openAccount(UUID owner) {
        store.attach();
        UUID accountId = UUID.randomUUID();
        balances.put(accountId, BigDecimal.ZERO);
        owners.put(accountId, owner);
        primaryAccounts.putIfAbsent(owner, accountId);
        return accountId;
    }

    public synchronized Optional<AccountSnapshot> getPrimaryAccountSnapshot(UUID player) {
        store.attach();
        UUID accountId = primaryAccounts.get(player);
        return accountId == null ? Optional.empty() : Optional.of(new AccountSnapshot(accountId, player));
    }

    public synchronized TransactionResponse getBalance(UUID accountId) {
        store.attach();
        BigDecimal balance = balances.get(accountId);
        return balance == null ? TransactionResponse.refused("account not found") : TransactionResponse.ok(balance);
    }

    public synchronized TransactionResponse deposit(UUID accountId, BigDecimal amount, String reference) {
        store.attach();
        BigDecimal balance = balances.get(accountId);
        if (balance == null) return TransactionResponse.refused("account not found");
        if (amount.signum() <= 0) return TransactionResponse.refused("amount must be positive");
        BigDecimal after = balance.add(amount);
        balances.put(accountId, after);
        return TransactionResponse.ok(after);
    }

    public synchronized TransactionResponse withdraw(UUID accountId, BigDecimal amount, String reference) {
        store.attach();
        BigDecimal balance = balances.get(accountId);
        if (balance == null) return TransactionResponse.refused("account not found");
        if (amount.signum() <= 0) return TransactionResponse.refused("amount must be positive");
        if (balance.compareTo(amount) < 0) return TransactionResponse.refused("insufficient funds");
        BigDecimal after = balance.subtract(amount);
        balances.put(accountId, after);
        return TransactionResponse.ok(after);
    }

    /** Moves money between two accounts at once; the balance reported is the source's. */
    public synchronized TransactionResponse transfer(UUID from, UUID to, BigDecimal amount, String reference) {
        store.attach();
        if (!balances.containsKey(to)) return TransactionResponse.refused("account not found");
        TransactionResponse out = withdraw(from, amount, reference);
        if (!out.success()) return out;
        balances.merge(to, amount, BigDecimal::add);
        return out;
    }
}
