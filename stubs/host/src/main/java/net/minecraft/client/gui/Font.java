// Stand-in for Minecraft's Font (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.gui;

public class Font {
}
