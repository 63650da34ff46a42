// Stand-in for Minecraft's LivingEntity (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.entity;

public class LivingEntity {
}
