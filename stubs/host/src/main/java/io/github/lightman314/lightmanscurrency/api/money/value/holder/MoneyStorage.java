// Stand-in for Lightman's Currency's money storage (the host, not shipped with the mod): the in-memory
// holder behind a player's wallet and a team's bank account. Never goes below zero: it takes what it
// holds and reports the rest as not taken.
package io.github.lightman314.lightmanscurrency.api.money.value.holder;

import java.util.HashMap;
import java.util.Map;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;

public final class MoneyStorage implements IMoneyHolder, IBankAccount {
    private final Map<String, MoneyValue> stored = new HashMap<>();

    @Override
    public synchronized MoneyValue insertMoney(MoneyValue value, boolean simulate) {
        if (value.getCoreValue() < 0) return value;
        if (!simulate) {
            stored.merge(value.getUniqueName(), value,
                    (old, add) -> old.withCoreValue(old.getCoreValue() + add.getCoreValue()));
        }
        return value.withCoreValue(0);
    }

    @Override
    public synchronized MoneyValue extractMoney(MoneyValue value, boolean simulate) {
        if (value.getCoreValue() < 0) return value;
        MoneyValue held = stored.get(value.getUniqueName());
        long have = held == null ? 0L : held.getCoreValue();
        long taken = Math.min(have, value.getCoreValue());
        if (!simulate && taken > 0) {
            stored.put(value.getUniqueName(), value.withCoreValue(have - taken));
        }
        return value.withCoreValue(value.getCoreValue() - taken);
    }

    @Override
    public synchronized MoneyView getStoredMoney() {
        return new MoneyView(stored);
    }
}
