// Stand-in for NeoForge's LivingDestroyBlockEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when a mob is about to destroy a block; cancelling keeps the block. */
public class LivingDestroyBlockEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final BlockPos pos;

    public LivingDestroyBlockEvent(LivingEntity entity, BlockPos pos) {
        this.entity = entity;
        this.pos = pos;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public BlockPos getPos() {
        return pos;
    }
}
