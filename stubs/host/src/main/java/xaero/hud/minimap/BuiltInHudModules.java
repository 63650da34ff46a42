// Stand-in for Xaero's Minimap's BuiltInHudModules (the host, not shipped with the mod): only what Warring Nations calls.
package xaero.hud.minimap;

public enum BuiltInHudModules {
}
