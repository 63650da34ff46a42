// Stand-in for Minecraft's HolderLookup (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core;

public class HolderLookup {
}
