// Stand-in for Minecraft's ResourceManager (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Looks up resource-pack files. */
public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);
}
