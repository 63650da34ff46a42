// Stand-in for Minecraft's BlockItem (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.item;

public class BlockItem {
}
