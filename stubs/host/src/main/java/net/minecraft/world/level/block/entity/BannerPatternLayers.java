// Stand-in for Minecraft's BannerPatternLayers (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block.entity;

import java.util.List;

/** A banner's pattern layers (pattern id and dye colour name each). */
public record BannerPatternLayers(List<Layer> layers) {
    public record Layer(String pattern, String color) {
    }
}
