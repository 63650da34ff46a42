// Stand-in for Minecraft's DimensionDataStorage (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A level's saved data: each entry is read from {@code <folder>/<id>.dat} the first time it
 * is asked for (or made new) and written back there by {@link #save()} when dirty.
 */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        SavedData existing = cache.get(id);
        if (existing != null) {
            return (T) existing;
        }
        T data;
        Path file = folder.resolve(id + ".dat");
        if (Files.exists(file)) {
            try {
                CompoundTag root = NbtIo.readCompressed(file);
                data = factory.deserializer().apply(root.getCompound("data"), null);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read saved data " + file, e);
            }
        } else {
            data = factory.constructor().get();
        }
        cache.put(id, data);
        return data;
    }

    /** Writes every dirty entry to its file. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.isDirty()) {
                continue;
            }
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), null));
            try {
                NbtIo.writeCompressed(root, folder.resolve(e.getKey() + ".dat"));
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not write saved data " + e.getKey(), ex);
            }
            data.setDirty(false);
        }
    }
}
