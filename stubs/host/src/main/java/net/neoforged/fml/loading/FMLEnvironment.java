// Stand-in for NeoForge's FMLEnvironment (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The side this process runs as; a host running a client sets it to CLIENT. */
    public static Dist dist = Dist.DEDICATED_SERVER;

    private FMLEnvironment() {
    }
}
