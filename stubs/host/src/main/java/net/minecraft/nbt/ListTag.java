// Stand-in for Minecraft's ListTag (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.nbt;

public class ListTag {
}
