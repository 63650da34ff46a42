// Stand-in for Minecraft's ServerLevel (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A server dimension: its saved data in the world folder and its force-loaded chunks. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Set<Long> forcedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder(server.getWorldFolder(), dimension));
    }

    /** The vanilla layout: world/data for the overworld, else world/dimensions/namespace/path/data. */
    private static Path dataFolder(Path world, ResourceKey<Level> dimension) {
        if (dimension.equals(OVERWORLD)) {
            return world.resolve("data");
        }
        return world.resolve("dimensions").resolve(dimension.location().getNamespace())
                .resolve(dimension.location().getPath()).resolve("data");
    }

    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Marks or clears a chunk as force-loaded; true when the flag changed. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long packed = (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
        return forced ? forcedChunks.add(packed) : forcedChunks.remove(packed);
    }

    /** The force-loaded chunks of this level. */
    public Set<ChunkPos> getForcedChunks() {
        Set<ChunkPos> out = new HashSet<>();
        for (long packed : forcedChunks) {
            out.add(new ChunkPos((int) packed, (int) (packed >>> 32)));
        }
        return Collections.unmodifiableSet(out);
    }

    public void tick() {
        advanceTime();
    }
}
