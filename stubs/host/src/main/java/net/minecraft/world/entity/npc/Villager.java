// Stand-in for Minecraft's Villager (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.entity.npc;

public class Villager {
}
