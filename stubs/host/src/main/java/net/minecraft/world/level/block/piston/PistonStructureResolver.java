// Stand-in for Minecraft's PistonStructureResolver (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block.piston;

public class PistonStructureResolver {
}
