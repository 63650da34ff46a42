// Stand-in for Minecraft's BuiltInRegistries (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
