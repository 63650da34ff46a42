// Stand-in for Minecraft's WitherBoss (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.entity.boss.wither;

public class WitherBoss {
}
