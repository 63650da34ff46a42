// Stand-in for Minecraft's WitherBoss (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.entity.boss.wither;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class WitherBoss extends LivingEntity {
    public WitherBoss(Level level) {
        super(level, UUID.randomUUID(), 300.0f);
    }
}
