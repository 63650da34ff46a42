// Stand-in for Minecraft's ClientPacketListener (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
