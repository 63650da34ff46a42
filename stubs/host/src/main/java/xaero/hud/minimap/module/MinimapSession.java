// Stand-in for Xaero's Minimap MinimapSession (the host, not shipped with the mod): the minimap while in a game.
package xaero.hud.minimap.module;

import xaero.hud.minimap.world.MinimapWorldManager;

public class MinimapSession {
    private final MinimapWorldManager worldManager = new MinimapWorldManager();

    public MinimapWorldManager getWorldManager() {
        return worldManager;
    }
}
