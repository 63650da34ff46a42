// Stand-in for Lightman's Currency's MoneyAPI (the host, not shipped with the mod): only what Warring Nations calls.
package io.github.lightman314.lightmanscurrency.api.money;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import host.WorldStore;

import io.github.lightman314.lightmanscurrency.api.money.value.holder.IMoneyHolder;
import io.github.lightman314.lightmanscurrency.api.money.value.holder.MoneyStorage;
import io.github.lightman314.lightmanscurrency.api.teams.TeamAPI;

import net.minecraft.world.entity.player.Player;

public class MoneyAPI {
    private static volatile MoneyAPI api;

    private final Map<UUID, MoneyStorage> wallets = new ConcurrentHashMap<>();
    private final WorldStore store = new WorldStore("lightmanscurrency_wallets", tag -> {
        for (String player : tag.getAllKeys()) {
            wallets.put(UUID.fromString(player), MoneyStorage.load(tag.getCompound(player)));
        }
    }, tag -> wallets.forEach((player, wallet) -> tag.put(player.toString(), wallet.save())));

    /**
     * The money API. While Lightman's Currency is not installed in this host it fails as the JVM does
     * when a mod's class is missing (NoClassDefFoundError), which is how callers detect its absence.
     */
    public static MoneyAPI getApi() {
        MoneyAPI current = api;
        if (current == null) throw new NoClassDefFoundError("Lightman's Currency is not installed in this host");
        return current;
    }

    /** Host side: installs Lightman's Currency (money and team APIs) with empty wallets and no teams. */
    public static MoneyAPI install() {
        api = new MoneyAPI();
        TeamAPI.install();
        return api;
    }

    /** Host side: Lightman's Currency absent again. */
    public static void uninstall() {
        api = null;
        TeamAPI.uninstall();
    }

    /** The player's wallet (one per player UUID, empty at first; kept with the world). */
    public IMoneyHolder GetPlayersMoneyHandler(Player player) {
        store.attach();
        return wallets.computeIfAbsent(player.getUUID(), id -> new MoneyStorage());
    }
}
