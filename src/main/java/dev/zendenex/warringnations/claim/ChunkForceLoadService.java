package dev.zendenex.warringnations.claim;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Applies a {@link ForceLoadStore} decision to the world: sets or clears the
 * force-load flag of a claimed chunk on the level of its dimension.
 */
public final class ChunkForceLoadService {
    private ChunkForceLoadService() {
    }

    /** Sets the chunk's force-load flag to {@code forced}; no-op when its dimension is not loaded. */
    public static void apply(MinecraftServer server, ClaimKey key, boolean forced) {
        ResourceLocation loc = ResourceLocation.tryParse(key.dimension());
        if (server == null || loc == null) {
            return;
        }
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, loc);
        ServerLevel level = server.getLevel(dimension);
        if (level != null) {
            level.setChunkForced(key.chunkX(), key.chunkZ(), forced);
        }
    }
}
