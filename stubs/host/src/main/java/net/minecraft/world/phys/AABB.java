// Stand-in for Minecraft's AABB (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.phys;

public class AABB {
}
