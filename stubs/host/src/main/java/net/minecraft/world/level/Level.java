// Stand-in for Minecraft's Level (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level;

public class Level {
}
