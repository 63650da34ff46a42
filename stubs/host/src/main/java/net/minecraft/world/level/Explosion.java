// Stand-in for Minecraft's Explosion (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level;

public class Explosion {
}
