// Host support for the stand-ins (not shipped with the mod): keeps a stand-in's data with the world.
package host;

import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * A stand-in's data kept in the running server's overworld saved data under {@code id}, as the real
 * mods keep theirs with the world. {@link #attach()} (called before each use) reads the world's copy
 * back the first time a server is seen; from then on the data is written with every save.
 */
public final class WorldStore {
    private final String id;
    private final Consumer<CompoundTag> read;
    private final Consumer<CompoundTag> write;
    private MinecraftServer attached;

    public WorldStore(String id, Consumer<CompoundTag> read, Consumer<CompoundTag> write) {
        this.id = id;
        this.read = read;
        this.write = write;
    }

    public void attach() {
        attach(ServerLifecycleHooks.getCurrentServer());
    }

    public synchronized void attach(MinecraftServer server) {
        if (server == null || server == attached) return;
        attached = server;
        Entry entry = server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(Entry::new,
                (tag, registries) -> {
                    read.accept(tag);
                    return new Entry();
                }, null), id);
        entry.owner = this; // a stand-in started again on the same server takes the entry over
    }

    private static final class Entry extends SavedData {
        private WorldStore owner;

        @Override
        public boolean isDirty() {
            return true;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            owner.write.accept(tag);
            return tag;
        }
    }
}
