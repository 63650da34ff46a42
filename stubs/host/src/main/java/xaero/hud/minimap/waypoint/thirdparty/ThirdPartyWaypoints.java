// Stand-in for Xaero's Minimap's ThirdPartyWaypoints (the host, not shipped with the mod): only what Warring Nations calls.
package xaero.hud.minimap.waypoint.thirdparty;

public class ThirdPartyWaypoints {
}
