// Stand-in for Minecraft's NarrationElementOutput (the host, not shipped with the mod): narration is not spoken here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
