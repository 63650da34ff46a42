// Stand-in for NeoForge's ModList (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.fml;

public class ModList {
}
