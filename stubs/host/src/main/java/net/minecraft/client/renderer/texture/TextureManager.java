// Stand-in for Minecraft's TextureManager (the host, not shipped with the mod): textures registered by id.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void register(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /**
     * An unregistered id gives null here, unlike Minecraft, which loads it.
     */
    public AbstractTexture getTexture(ResourceLocation id) {
        return textures.get(id);
    }
}
