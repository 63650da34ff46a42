// Stand-in for FTB Chunks' FTBChunks (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

/** FTB Chunks' mod object; its explosion hook is where the mod's explosion context is set. */
public class FTBChunks {
    /** Called when an explosion detonates (the stand-in host runs no explosions, so it does nothing). */
    public void explosionDetonate(Level level, Explosion explosion, List<Entity> entitiesToDamage) {
    }
}
