// Stand-in for Minecraft's NbtOps (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.nbt;

public class NbtOps {
}
