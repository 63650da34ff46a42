// Stand-in for Minecraft's FriendlyByteBuf (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.network;

public class FriendlyByteBuf {
}
