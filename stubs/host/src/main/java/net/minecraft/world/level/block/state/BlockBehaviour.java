// Stand-in for Minecraft's BlockBehaviour (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
}
