// Stand-in for Architectury's KeyMappingRegistry (the host, not shipped with the mod): adds a key mapping to the
// client's options, where KeyMapping.click(keyCode) reaches it.
package dev.architectury.registry.client.keymappings;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingRegistry {
    private KeyMappingRegistry() {
    }

    public static void register(KeyMapping mapping) {
        Minecraft.getInstance().options.keyMappings.add(mapping);
    }
}
