// Stand-in for NeoForge's ServerLifecycleHooks (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.server;

public class ServerLifecycleHooks {
}
