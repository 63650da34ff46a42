// Stand-in for Jade's BlockAccessor (the host, not shipped with the mod): only what Warring Nations calls.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** The block the player looks at. */
public interface BlockAccessor {
    BlockPos getPosition();

    Level getLevel();
}
