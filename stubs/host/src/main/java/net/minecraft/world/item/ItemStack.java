// Stand-in for Minecraft's ItemStack (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.item;

public class ItemStack {
}
