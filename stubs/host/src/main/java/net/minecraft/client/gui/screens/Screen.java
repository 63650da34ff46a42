// Stand-in for Minecraft's Screen (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.gui.screens;

public class Screen {
}
