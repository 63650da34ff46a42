// Stand-in for Minecraft's Direction (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core;

public enum Direction {
    /**
     * In Minecraft, UP and DOWN give 270.
     */
    DOWN(0), UP(0), NORTH(180), SOUTH(0), WEST(90), EAST(270);

    private final float yRot;

    Direction(float yRot) {
        this.yRot = yRot;
    }

    /** The horizontal facing as a yaw in degrees (south 0, west 90, north 180, east 270). */
    public float toYRot() {
        return yRot;
    }
}
