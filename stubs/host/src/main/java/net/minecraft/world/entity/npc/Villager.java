// Stand-in for Minecraft's Villager (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.entity.npc;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity {
    public Villager(Level level) {
        super(level, UUID.randomUUID(), 20.0f);
    }
}
