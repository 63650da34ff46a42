// Stand-in for Vanishmod's VanishUtil (the host, not shipped with the mod): only what Warring Nations looks up
// by reflection (integration/vanish/WnVanishIntegration). Keeps the set of vanished players.
package redstonedubstep.mods.vanishmod;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public final class VanishUtil {
    private static final Set<UUID> VANISHED = ConcurrentHashMap.newKeySet();

    private VanishUtil() {
    }

    public static boolean isVanished(Player player) {
        return VANISHED.contains(player.getUUID());
    }

    /** Host side: vanishes or reveals a player (what the mod's /vanish command does). */
    public static void setVanished(Player player, boolean vanished) {
        if (vanished) {
            VANISHED.add(player.getUUID());
        } else {
            VANISHED.remove(player.getUUID());
        }
    }
}
