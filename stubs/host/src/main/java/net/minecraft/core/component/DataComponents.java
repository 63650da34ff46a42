// Stand-in for Minecraft's DataComponents (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core.component;

public class DataComponents {
}
