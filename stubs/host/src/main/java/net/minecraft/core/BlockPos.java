// Stand-in for Minecraft's BlockPos (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core;

public class BlockPos {
}
