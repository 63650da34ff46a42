// Stand-in for NeoForge's VersionInfo (the host, not shipped with the mod): the versions FMLLoader reports.
package net.neoforged.fml.loading;

public record VersionInfo(String mcVersion, String neoForgeVersion) {
}
