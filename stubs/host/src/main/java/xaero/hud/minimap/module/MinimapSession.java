// Stand-in for Xaero's Minimap's MinimapSession (the host, not shipped with the mod): only what Warring Nations calls.
package xaero.hud.minimap.module;

public class MinimapSession {
}
