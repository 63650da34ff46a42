// Stand-in for Minecraft's ChatFormatting (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft;

public enum ChatFormatting {
}
