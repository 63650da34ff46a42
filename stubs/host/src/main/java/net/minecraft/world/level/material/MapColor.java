// Stand-in for Minecraft's MapColor (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.material;

public class MapColor {
}
