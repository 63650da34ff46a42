// Stand-in for Xaero's Minimap's Waypoint (the host, not shipped with the mod): only what Warring Nations calls.
package xaero.common.minimap.waypoints;

public class Waypoint {
}
