// Stand-in for Xaero's Minimap MinimapWorld (the host, not shipped with the mod): the minimap's data for one dimension.
package xaero.hud.minimap.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.hud.minimap.world.container.MinimapWorldContainer;

public class MinimapWorld {
    private final ResourceKey<Level> dimId;
    private final MinimapWorldContainer container = new MinimapWorldContainer();

    public MinimapWorld(ResourceKey<Level> dimId) {
        this.dimId = dimId;
    }

    public ResourceKey<Level> getDimId() {
        return dimId;
    }

    public MinimapWorldContainer getContainer() {
        return container;
    }
}
