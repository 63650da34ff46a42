// Stand-in for Minecraft's BlockEntityRendererProvider (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRendererProvider {
}
