// Stand-in for Minecraft's Style (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.network.chat;

public class Style {
}
