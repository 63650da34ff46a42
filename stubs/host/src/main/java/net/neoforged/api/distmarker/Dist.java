// Stand-in for NeoForge's Dist (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
