// Stand-in for FTB Library's ChunkDimPos (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftblibrary.math;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** A chunk position (chunk x, z) in a dimension. */
public record ChunkDimPos(ResourceKey<Level> dimension, int x, int z) {
}
