// Stand-in for Xaero's Minimap third-party waypoint manager (the host, not shipped with the mod): each origin's
// waypoint set, made on first use.
package xaero.hud.minimap.waypoint.thirdparty;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ThirdPartyWaypointManager {
    private final Map<ResourceLocation, ThirdPartyWaypoints> byOrigin = new HashMap<>();

    public ThirdPartyWaypoints get(ResourceLocation origin) {
        return byOrigin.computeIfAbsent(origin, o -> new ThirdPartyWaypoints());
    }
}
