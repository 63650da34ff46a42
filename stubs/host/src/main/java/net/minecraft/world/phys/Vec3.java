// Stand-in for Minecraft's Vec3 (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.phys;

public class Vec3 {
}
