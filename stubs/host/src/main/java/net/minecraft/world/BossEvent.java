// Stand-in for Minecraft's BossEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world;

public class BossEvent {
}
