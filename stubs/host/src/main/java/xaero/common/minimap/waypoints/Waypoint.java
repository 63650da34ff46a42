// Stand-in for Xaero's Minimap Waypoint (the host, not shipped with the mod): a named, coloured point on the map.
package xaero.common.minimap.waypoints;

import net.minecraft.resources.ResourceLocation;

import xaero.hud.minimap.waypoint.WaypointColor;

public class Waypoint {
    private final int x;
    private final int y;
    private final int z;
    private final String name;
    private final String initials;
    private final WaypointColor color;
    private boolean yIncluded = true;
    private ResourceLocation thirdPartyOrigin;

    public Waypoint(int x, int y, int z, String name, String initials, WaypointColor color) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.name = name;
        this.initials = initials;
        this.color = color;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public String getName() { return name; }

    public String getInitials() { return initials; }

    public WaypointColor getWaypointColor() { return color; }

    public boolean isYIncluded() { return yIncluded; }

    public void setYIncluded(boolean yIncluded) { this.yIncluded = yIncluded; }

    public ResourceLocation getThirdPartyOrigin() { return thirdPartyOrigin; }

    public void setThirdPartyOrigin(ResourceLocation origin) { this.thirdPartyOrigin = origin; }
}
