// Stand-in for Minecraft's Player (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.entity.player;

public class Player {
}
