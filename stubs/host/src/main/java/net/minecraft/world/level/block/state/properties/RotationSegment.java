// Stand-in for Minecraft's RotationSegment (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block.state.properties;

/** The 16 standing-banner rotations. */
public final class RotationSegment {
    private RotationSegment() {
    }

    public static float convertToDegrees(int segment) {
        return segment * 22.5f;
    }
}
