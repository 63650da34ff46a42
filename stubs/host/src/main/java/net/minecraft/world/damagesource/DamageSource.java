// Stand-in for Minecraft's DamageSource (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** What caused damage: the responsible entity, or none. */
public class DamageSource {
    private final Entity entity;

    public DamageSource(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}
