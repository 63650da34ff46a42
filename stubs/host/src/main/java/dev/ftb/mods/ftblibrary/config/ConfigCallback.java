// Stand-in for FTB Library's ConfigCallback (the host, not shipped with the mod): told whether an edit was accepted.
package dev.ftb.mods.ftblibrary.config;

@FunctionalInterface
public interface ConfigCallback {
    void save(boolean accepted);
}
