// Stand-in for Impactor's Account (the host, not shipped with the mod): only what Warring Nations calls.
// Keeps a balance; a withdrawal or transfer larger than the balance is refused and changes nothing.
package net.impactdev.impactor.api.economy.accounts;

import java.math.BigDecimal;
import java.util.UUID;

import net.impactdev.impactor.api.economy.transactions.EconomyTransaction;
import net.impactdev.impactor.api.economy.transactions.EconomyTransferTransaction;
import net.impactdev.impactor.api.economy.transactions.details.EconomyResultType;

public class Account {
    private final UUID owner;
    private BigDecimal balance = BigDecimal.ZERO;

    public Account(UUID owner) {
        this.owner = owner;
    }

    public UUID owner() {
        return owner;
    }

    public synchronized BigDecimal balance() {
        return balance;
    }

    public synchronized EconomyTransaction deposit(BigDecimal amount) {
        if (amount.signum() < 0) return new EconomyTransaction(this, amount, EconomyResultType.INVALID);
        balance = balance.add(amount);
        return new EconomyTransaction(this, amount, EconomyResultType.SUCCESS);
    }

    public synchronized EconomyTransaction withdraw(BigDecimal amount) {
        if (amount.signum() < 0) return new EconomyTransaction(this, amount, EconomyResultType.INVALID);
        if (balance.compareTo(amount) < 0) return new EconomyTransaction(this, amount, EconomyResultType.NOT_ENOUGH_FUNDS);
        balance = balance.subtract(amount);
        return new EconomyTransaction(this, amount, EconomyResultType.SUCCESS);
    }

    public EconomyTransferTransaction transfer(Account to, BigDecimal amount) {
        // Lock both accounts in a fixed order so two opposite transfers can't deadlock.
        Account first = owner.compareTo(to.owner) <= 0 ? this : to;
        Account second = first == this ? to : this;
        synchronized (first) {
            synchronized (second) {
                EconomyTransaction out = withdraw(amount);
                if (!out.successful()) return new EconomyTransferTransaction(this, to, amount, out.result());
                to.deposit(amount);
                return new EconomyTransferTransaction(this, to, amount, EconomyResultType.SUCCESS);
            }
        }
    }
}
