// Stand-in for Mojang's Axis (the host, not shipped with the mod): rotations about the positive X, Y and Z axes.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
    Axis XP = degrees -> new Quaternionf().rotationX((float) Math.toRadians(degrees));
    Axis YP = degrees -> new Quaternionf().rotationY((float) Math.toRadians(degrees));
    Axis ZP = degrees -> new Quaternionf().rotationZ((float) Math.toRadians(degrees));

    /**
     * Minecraft's Axis also has rotation(radians); this stub does not.
     */
    Quaternionf rotationDegrees(float degrees);
}
