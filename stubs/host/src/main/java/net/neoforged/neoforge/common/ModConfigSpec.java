// Stand-in for NeoForge's ModConfigSpec (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
}
