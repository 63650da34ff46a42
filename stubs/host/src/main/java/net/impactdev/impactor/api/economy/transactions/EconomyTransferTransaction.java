// Stand-in for Impactor's EconomyTransferTransaction (the host, not shipped with the mod): only what Warring Nations calls.
package net.impactdev.impactor.api.economy.transactions;

import java.math.BigDecimal;

import net.impactdev.impactor.api.economy.accounts.Account;
import net.impactdev.impactor.api.economy.transactions.details.EconomyResultType;

public record EconomyTransferTransaction(Account from, Account to, BigDecimal amount, EconomyResultType result) {
    public boolean successful() {
        return result == EconomyResultType.SUCCESS;
    }
}
