// Stand-in for Xaero's Minimap MinimapWorldContainer (the host, not shipped with the mod): holds the world's
// third-party waypoints.
package xaero.hud.minimap.world.container;

import xaero.hud.minimap.waypoint.thirdparty.ThirdPartyWaypointManager;

public class MinimapWorldContainer {
    private final ThirdPartyWaypointManager thirdPartyWaypointManager = new ThirdPartyWaypointManager();

    public ThirdPartyWaypointManager getThirdPartyWaypointManager() {
        return thirdPartyWaypointManager;
    }
}
