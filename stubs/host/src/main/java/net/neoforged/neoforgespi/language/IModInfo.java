// Stand-in for NeoForge's IModInfo (the host, not shipped with the mod): a mod's id and version, as ModContainer answers them.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    /** The version; the mod prints it with toString(). */
    Object getVersion();
}
