// Stand-in for NeoForge's LivingIncomingDamageEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted before a living entity takes damage; cancelling prevents the damage. */
public class LivingIncomingDamageEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source) {
        this.entity = entity;
        this.source = source;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }
}
