// Stand-in for Minecraft's BannerBlock (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block;

public class BannerBlock {
}
