// Stand-in for Lightman's Currency's ITeam (the host, not shipped with the mod): only what Warring Nations calls.
package io.github.lightman314.lightmanscurrency.api.teams;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.value.holder.MoneyStorage;

public final class ITeam {
    volatile MoneyStorage bankAccount; // kept with the world by TeamAPI

    ITeam() {
    }

    /** Host side: opens the team's bank account (empty); keeps the existing one. */
    public synchronized IBankAccount createBankAccount() {
        if (bankAccount == null) bankAccount = new MoneyStorage();
        return bankAccount;
    }

    public boolean hasBankAccount() {
        return bankAccount != null;
    }

    public IBankAccount getBankAccount() {
        return bankAccount;
    }
}
