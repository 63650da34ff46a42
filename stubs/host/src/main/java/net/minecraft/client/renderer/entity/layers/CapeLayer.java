// Stand-in for Minecraft's CapeLayer (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.renderer.entity.layers;

public class CapeLayer {
}
