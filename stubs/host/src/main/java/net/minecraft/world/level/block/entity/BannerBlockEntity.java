// Stand-in for Minecraft's BannerBlockEntity (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block.entity;

public class BannerBlockEntity {
}
