// Stand-in for Minecraft's Mth (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.util;

public class Mth {
}
