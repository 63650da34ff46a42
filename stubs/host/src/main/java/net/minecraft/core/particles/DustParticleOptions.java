// Stand-in for Minecraft's DustParticleOptions (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** A coloured dust particle (plain: nothing is drawn). */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        // Minecraft clamps scale to 0.01–4; this stub keeps it as given.
        this.scale = scale;
    }

    public Vector3f getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }
}
