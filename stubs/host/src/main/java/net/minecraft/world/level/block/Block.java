// Stand-in for Minecraft's Block (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block;

public class Block {
}
