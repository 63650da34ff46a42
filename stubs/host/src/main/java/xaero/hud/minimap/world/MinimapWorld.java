// Stand-in for Xaero's Minimap's MinimapWorld (the host, not shipped with the mod): only what Warring Nations calls.
package xaero.hud.minimap.world;

public class MinimapWorld {
}
