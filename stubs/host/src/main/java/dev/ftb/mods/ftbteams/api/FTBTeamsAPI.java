// Stand-in for FTB Teams' FTBTeamsAPI (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api;

import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class FTBTeamsAPI {
    public interface API {
        /** The team manager of the running server (a new one for each server, kept in memory). */
        TeamManager getManager();
    }

    private static final API INSTANCE = () -> TeamManager.forServer(ServerLifecycleHooks.getCurrentServer());

    private FTBTeamsAPI() {
    }

    public static API api() {
        return INSTANCE;
    }
}
