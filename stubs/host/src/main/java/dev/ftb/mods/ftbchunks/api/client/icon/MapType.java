// Stand-in for FTB Chunks's MapType (the host, not shipped with the mod): where a map icon is being shown.
package dev.ftb.mods.ftbchunks.api.client.icon;

public enum MapType {
    WORLD_ICON, LARGE_MAP, MINIMAP;

    public boolean isWorldIcon() {
        return this == WORLD_ICON;
    }

    public boolean isLargeMap() {
        return this == LARGE_MAP;
    }

    public boolean isMinimap() {
        return this == MINIMAP;
    }
}
