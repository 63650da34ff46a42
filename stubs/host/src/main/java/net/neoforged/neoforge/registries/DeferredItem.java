// Stand-in for NeoForge's DeferredItem (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.registries;

public class DeferredItem {
}
