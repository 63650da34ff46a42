// Stand-in for Minecraft's Direction (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core;

public enum Direction {
}
