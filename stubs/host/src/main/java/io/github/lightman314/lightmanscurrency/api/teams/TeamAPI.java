// Stand-in for Lightman's Currency's TeamAPI (the host, not shipped with the mod): only what Warring Nations calls.
package io.github.lightman314.lightmanscurrency.api.teams;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import host.WorldStore;

import io.github.lightman314.lightmanscurrency.api.money.value.holder.MoneyStorage;

import net.minecraft.nbt.CompoundTag;

public class TeamAPI {
    private static volatile TeamAPI api;

    private final Map<Long, ITeam> teams = new ConcurrentHashMap<>();
    private final WorldStore store = new WorldStore("lightmanscurrency_teams", this::read, this::write);

    /** The team API; NoClassDefFoundError while Lightman's Currency is not installed (see MoneyAPI.install). */
    public static TeamAPI getApi() {
        TeamAPI current = api;
        if (current == null) throw new NoClassDefFoundError("Lightman's Currency is not installed in this host");
        return current;
    }

    /** Host side: part of MoneyAPI.install(). */
    public static void install() {
        api = new TeamAPI();
    }

    /** Host side: part of MoneyAPI.uninstall(). */
    public static void uninstall() {
        api = null;
    }

    /** The world's teams and their banks replace those held under the same ids. */
    private void read(CompoundTag tag) {
        for (String id : tag.getAllKeys()) {
            CompoundTag t = tag.getCompound(id);
            ITeam team = new ITeam();
            if (t.contains("bank")) team.bankAccount = MoneyStorage.load(t.getCompound("bank"));
            teams.put(Long.parseLong(id), team);
        }
    }

    private void write(CompoundTag tag) {
        teams.forEach((id, team) -> {
            CompoundTag t = new CompoundTag();
            MoneyStorage bank = team.bankAccount;
            if (bank != null) t.put("bank", bank.save());
            tag.put(id.toString(), t);
        });
    }

    /** Host side: creates a team (without a bank account until it opens one). */
    public ITeam createTeam(long id) {
        store.attach();
        return teams.computeIfAbsent(id, key -> new ITeam());
    }

    /** The team with that id, or null. */
    public ITeam GetTeam(boolean isClient, long id) {
        store.attach();
        return teams.get(id);
    }
}
