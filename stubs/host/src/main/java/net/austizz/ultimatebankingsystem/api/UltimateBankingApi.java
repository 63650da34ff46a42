// Stand-in for Ultimate Banking System's finance API (the host, not shipped with the mod): only the
// methods Warring Nations calls by reflection. In memory: accounts by account id with a balance, and
// each player's primary account. Unknown accounts, non-positive amounts and overdrafts are refused.
package net.austizz.ultimatebankingsystem.api;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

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

    UltimateBankingApi() {
    }

    public String getApiVersion() {
        return "1";
    }

    /** Host side: opens an empty account for an owner (a player, or any institution id); a player's first one is primary. */
    public synchronized UUID openAccount(UUID owner) {
        UUID accountId = UUID.randomUUID();
        balances.put(accountId, BigDecimal.ZERO);
        owners.put(accountId, owner);
        primaryAccounts.putIfAbsent(owner, accountId);
        return accountId;
    }

    public synchronized Optional<AccountSnapshot> getPrimaryAccountSnapshot(UUID player) {
        UUID accountId = primaryAccounts.get(player);
        return accountId == null ? Optional.empty() : Optional.of(new AccountSnapshot(accountId, player));
    }

    public synchronized TransactionResponse getBalance(UUID accountId) {
        BigDecimal balance = balances.get(accountId);
        return balance == null ? TransactionResponse.refused("account not found") : TransactionResponse.ok(balance);
    }

    public synchronized TransactionResponse deposit(UUID accountId, BigDecimal amount, String reference) {
        BigDecimal balance = balances.get(accountId);
        if (balance == null) return TransactionResponse.refused("account not found");
        if (amount.signum() <= 0) return TransactionResponse.refused("amount must be positive");
        BigDecimal after = balance.add(amount);
        balances.put(accountId, after);
        return TransactionResponse.ok(after);
    }

    public synchronized TransactionResponse withdraw(UUID accountId, BigDecimal amount, String reference) {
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
        if (!balances.containsKey(to)) return TransactionResponse.refused("account not found");
        TransactionResponse out = withdraw(from, amount, reference);
        if (!out.success()) return out;
        balances.merge(to, amount, BigDecimal::add);
        return out;
    }
}
