// Stand-in for NeoForge's ModConfig (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.fml.config;

public class ModConfig {
}
