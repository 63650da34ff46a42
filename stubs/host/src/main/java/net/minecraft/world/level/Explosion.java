// Stand-in for Minecraft's Explosion (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** An explosion: where, and who set it off. */
public class Explosion {
    private final Vec3 center;
    private final LivingEntity indirectSource;

    public Explosion(Vec3 center, LivingEntity indirectSource) {
        this.center = center;
        this.indirectSource = indirectSource;
    }

    public Vec3 center() {
        return center;
    }

    public LivingEntity getIndirectSourceEntity() {
        return indirectSource;
    }
}
