// Stand-in for Xaero's Minimap's WaypointColor (the host, not shipped with the mod): only what Warring Nations calls.
package xaero.hud.minimap.waypoint;

public enum WaypointColor {
}
