// Stand-in for NeoForge's ModList (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** The mods present. None by default: a host adds the mod under test and any optional mods it wants present. */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    /** Host: marks a mod present. */
    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    /** Host: marks a mod absent. */
    public void remove(String modId) {
        mods.remove(modId);
    }
}
