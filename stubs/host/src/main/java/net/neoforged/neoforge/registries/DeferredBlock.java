// Stand-in for NeoForge's DeferredBlock (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.registries;

public class DeferredBlock {
}
