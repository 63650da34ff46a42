// Stand-in for Minecraft's GuiGraphics (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.gui;

public class GuiGraphics {
}
