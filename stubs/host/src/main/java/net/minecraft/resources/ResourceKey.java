// Stand-in for Minecraft's ResourceKey (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.resources;

public class ResourceKey {
}
