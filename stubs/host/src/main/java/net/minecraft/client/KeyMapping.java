// Stand-in for Minecraft's KeyMapping (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client;

public class KeyMapping {
}
