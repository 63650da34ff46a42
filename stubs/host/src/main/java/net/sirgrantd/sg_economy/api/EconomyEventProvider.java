// Stand-in for SG Economy's EconomyEventProvider (the host, not shipped with the mod): only what Warring Nations calls.
// In memory: one wallet balance per player UUID; a withdrawal larger than the balance is refused.
package net.sirgrantd.sg_economy.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public class EconomyEventProvider {
    private final Map<UUID, Long> balances = new ConcurrentHashMap<>();

    public long getBalance(Player player) {
        return balances.getOrDefault(player.getUUID(), 0L);
    }

    public boolean hasBalance(Player player, long amount) {
        return getBalance(player) >= amount;
    }

    public synchronized boolean withdrawBalance(Player player, long amount) {
        if (amount < 0 || !hasBalance(player, amount)) return false;
        balances.merge(player.getUUID(), -amount, Long::sum);
        return true;
    }

    public synchronized boolean depositBalance(Player player, long amount) {
        if (amount < 0) return false;
        balances.merge(player.getUUID(), amount, Long::sum);
        return true;
    }
}
