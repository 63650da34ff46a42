// Stand-in for Minecraft's NarrationElementOutput (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.gui.narration;

public class NarrationElementOutput {
}
