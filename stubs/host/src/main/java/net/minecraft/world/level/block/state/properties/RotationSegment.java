// Stand-in for Minecraft's RotationSegment (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block.state.properties;

public class RotationSegment {
}
