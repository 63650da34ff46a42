// Stand-in for Minecraft's Tooltip (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.gui.components;

public class Tooltip {
}
