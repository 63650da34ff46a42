// Stand-in for Impactor's EconomyTransaction (the host, not shipped with the mod): only what Warring Nations calls.
package net.impactdev.impactor.api.economy.transactions;

import java.math.BigDecimal;

import net.impactdev.impactor.api.economy.accounts.Account;
import net.impactdev.impactor.api.economy.transactions.details.EconomyResultType;

public record EconomyTransaction(Account account, BigDecimal amount, EconomyResultType result) {
    public boolean successful() {
        return result == EconomyResultType.SUCCESS;
    }
}
