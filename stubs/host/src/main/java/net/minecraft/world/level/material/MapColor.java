// Stand-in for Minecraft's MapColor (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor COLOR_RED = new MapColor(0x993333);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
