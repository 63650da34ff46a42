// Stand-in for Lightman's Currency's money storage (the host, not shipped with the mod): the holder
// behind a player's wallet and a team's bank account (kept with the world by MoneyAPI and TeamAPI).
// Never goes below zero: it takes what it holds and reports the rest as not taken.
package io.github.lightman314.lightmanscurrency.api.money.value.holder;

import java.util.HashMap;
import java.util.Map;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

import net.minecraft.nbt.CompoundTag;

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

    /** Host side: the core value stored per currency. */
    public synchronized CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        stored.forEach((name, value) -> tag.putLong(name, value.getCoreValue()));
        return tag;
    }

    /** Host side: a storage holding what {@link #save()} wrote (coin values, "coin!" + chain, are the only currency here). */
    public static MoneyStorage load(CompoundTag tag) {
        MoneyStorage storage = new MoneyStorage();
        for (String name : tag.getAllKeys()) {
            storage.stored.put(name, CoinValue.fromNumber(name.substring("coin!".length()), tag.getLong(name)));
        }
        return storage;
    }
}
