// Stand-in for Minecraft's OverlayTexture (the host, not shipped with the mod): the "no overlay" packed value.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 655360; // packed (u=0, v=10)
}
