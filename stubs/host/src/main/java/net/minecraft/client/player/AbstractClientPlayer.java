// Stand-in for Minecraft's AbstractClientPlayer (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
