// Stand-in for Minecraft's RenderType (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.renderer;

public class RenderType {
}
