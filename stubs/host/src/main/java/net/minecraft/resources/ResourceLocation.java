// Stand-in for Minecraft's ResourceLocation (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.resources;

public class ResourceLocation {
}
