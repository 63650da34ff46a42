// Stand-in for NeoForge's ModContainer (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.fml;

public class ModContainer {
}
