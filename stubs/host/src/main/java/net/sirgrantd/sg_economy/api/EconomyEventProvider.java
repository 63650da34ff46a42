// Stand-in for SG Economy's EconomyEventProvider (the host, not shipped with the mod): only what Warring Nations calls.
// One wallet balance per player UUID, kept with the world; a withdrawal larger than the balance is refused.
package net.sirgrantd.sg_economy.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import host.WorldStore;

import net.minecraft.world.entity.player.Player;

public class EconomyEventProvider {
    private final Map<UUID, Long> balances = new ConcurrentHashMap<>();
    private final WorldStore store = new WorldStore("sg_economy", tag -> {
        for (String player : tag.getAllKeys()) balances.put(UUID.fromString(player), tag.getLong(player));
    }, tag -> balances.forEach((player, balance) -> tag.putLong(player.toString(), balance)));

    public long getBalance(Player player) {
        store.attach();
        return balances.getOrDefault(player.getUUID(), 0L);
    }

    public boolean hasBalance(Player player, long amount) {
        return getBalance(player) >= amount;
    }

    public synchronized boolean withdrawBalance(Player player, long amount) {
        if (amount < 0 || !hasBalance(player, amount)) return false; // hasBalance attaches the store
        balances.merge(player.getUUID(), -amount, Long::sum);
        return true;
    }

    public synchronized boolean depositBalance(Player player, long amount) {
        if (amount < 0) return false;
        store.attach();
        balances.merge(player.getUUID(), amount, Long::sum);
        return true;
    }
}
