// Stand-in for Minecraft's WrittenBookContent (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.item.component;

public class WrittenBookContent {
}
