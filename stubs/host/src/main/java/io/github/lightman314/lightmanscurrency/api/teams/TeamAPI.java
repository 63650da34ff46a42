// Stand-in for Lightman's Currency's TeamAPI (the host, not shipped with the mod): only what Warring Nations calls.
package io.github.lightman314.lightmanscurrency.api.teams;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TeamAPI {
    private static volatile TeamAPI api;

    private final Map<Long, ITeam> teams = new ConcurrentHashMap<>();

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

    /** Host side: creates a team (without a bank account until it opens one). */
    public ITeam createTeam(long id) {
        return teams.computeIfAbsent(id, key -> new ITeam());
    }

    /** The team with that id, or null. */
    public ITeam GetTeam(boolean isClient, long id) {
        return teams.get(id);
    }
}
