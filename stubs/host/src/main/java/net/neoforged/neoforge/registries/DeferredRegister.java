// Stand-in for NeoForge's DeferredRegister (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.registries;

public class DeferredRegister {
}
