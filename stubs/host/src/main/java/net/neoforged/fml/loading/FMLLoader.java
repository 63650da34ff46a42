// Stand-in for NeoForge's FMLLoader (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.fml.loading;

public final class FMLLoader {
    private static final VersionInfo VERSION_INFO = new VersionInfo("1.21.1", "21.1.0-standin");

    private FMLLoader() {
    }

    public static VersionInfo versionInfo() {
        return VERSION_INFO;
    }
}
