// Stand-in for FTB Teams' FTBTUtils (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.data;

import net.minecraft.server.level.ServerPlayer;

public final class FTBTUtils {
    private FTBTUtils() {
    }

    /** Whether the player may run the team command {@code cmd} (e.g. "ftbteams.party.invite"): every player may. */
    public static boolean canPlayerUseCommand(ServerPlayer player, String cmd) {
        return player != null;
    }
}
