// Stand-in for Xaero's Minimap MinimapWorldManager (the host, not shipped with the mod): the world being shown.
package xaero.hud.minimap.world;

public class MinimapWorldManager {
    private MinimapWorld currentWorld;

    public MinimapWorld getCurrentWorld() {
        return currentWorld;
    }

    public void setCurrentWorld(MinimapWorld world) {
        currentWorld = world;
    }
}
