// Stand-in for Minecraft's OverlayTexture (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
