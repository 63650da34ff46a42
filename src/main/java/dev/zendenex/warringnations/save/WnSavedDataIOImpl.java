/*
 * Bridges WnPersistable stores into vanilla SavedData by wrapping each in an adapter whose save
 * calls writeNbt. computeIfAbsent builds a SavedData.Factory from the given supplier and loader,
 * and the level's data storage then decides per id whether to create, load or return its cached
 * instance.
 */
package dev.zendenex.warringnations.save;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * {@link WnSavedDataIO.Provider} that boxes any {@link WnPersistable}
 * into the vanilla {@code SavedData} machinery.
 */
public final class WnSavedDataIOImpl implements WnSavedDataIO.Provider {

    /** Adapter turning a {@link WnPersistable} into a vanilla {@code SavedData}. */
    private static final class Wrapper extends SavedData {
        private final WnPersistable holder;

        Wrapper(WnPersistable holder) {
            this.holder = holder;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // The registries lookup is ignored; writeNbt only sees the tag.
            return holder.writeNbt(tag);
        }
    }

    @Override
    public <T extends WnPersistable> SavedData computeIfAbsent(ServerLevel level, String id,
                                                               Supplier<T> factory, Function<CompoundTag, T> loader) {
        SavedData.Factory<Wrapper> savedDataFactory = new SavedData.Factory<>(
                () -> new Wrapper(factory.get()),
                (tag, registries) -> new Wrapper(loader.apply(tag)),
                null);
        // The returned wrapper is the object the storage saves, so dirty marking must target it.
        return level.getDataStorage().computeIfAbsent(savedDataFactory, id);
    }

    /** Install this provider. */
    public static void install() {
        WnSavedDataIO.install(new WnSavedDataIOImpl());
    }
}
