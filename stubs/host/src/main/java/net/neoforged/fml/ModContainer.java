// Stand-in for NeoForge's ModContainer (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

/** One loaded mod: its id and version, and the configs it registered. */
public class ModContainer {
    private final String modId;
    private final String version;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public Object getVersion() {
                return version;
            }
        };
    }

    /** Registers a config; the host loads it with {@link ModConfig#load()}. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, this, fileName));
    }

    /** Host: the configs registered so far. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
