// Stand-in for Xaero's Minimap ThirdPartyWaypoints (the host, not shipped with the mod): one mod's waypoints, by key.
package xaero.hud.minimap.waypoint.thirdparty;

import java.util.LinkedHashMap;
import java.util.Map;

import xaero.common.minimap.waypoints.Waypoint;

public class ThirdPartyWaypoints {
    private final Map<String, Waypoint> waypoints = new LinkedHashMap<>();

    public Waypoint get(String key) {
        return waypoints.get(key);
    }

    public void add(String key, Waypoint waypoint) {
        waypoints.put(key, waypoint);
    }

    public void remove(String key) {
        waypoints.remove(key);
    }

    public Map<String, Waypoint> getWaypoints() {
        return waypoints;
    }
}
