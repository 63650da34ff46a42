package dev.zendenex.nationsandwars.save;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * {@code WnSavedDataIO.Provider} that uses vanilla's {@link SavedData} API directly.
 *
 * <p>Install from the mod entrypoint:
 * <pre>{@code
 * dev.zendenex.nationsandwars.save.WnSavedDataIOImpl.install();
 * }</pre>
 */
public final class WnSavedDataIOImpl implements WnSavedDataIO.Provider {

    /** Wrapper that exposes a {@link WnPersistable} as vanilla {@link SavedData}. */
    private static final class Wrapper extends SavedData {
        /**
         * The Wrapper never marks itself dirty. Callers must call setDirty on the returned
         * SavedData, or save is skipped.
         */
        private final WnPersistable holder;
        Wrapper(WnPersistable holder) { this.holder = holder; }

        @Override
        public CompoundTag save(CompoundTag tag,
                                HolderLookup.Provider provider) {
            // The registry lookup is not passed on, so writeNbt cannot use registry-dependent
            // codecs.
            return holder.writeNbt(tag);
        }
    }

    @Override
    public <T extends WnPersistable> SavedData computeIfAbsent(
            ServerLevel level,
            String id,
            Supplier<T> fresh,
            Function<CompoundTag, T> loader) {

        // The null DataFixTypes means stored tags are handed to loader without any data fixing.
        var factory = new SavedData.Factory<SavedData>(
                () -> new Wrapper(fresh.get()),
                (tag, provider) -> new Wrapper(loader.apply(tag)),
                null);

        // The level's data storage caches by id, so fresh or loader runs only on the first request
        // for that id.
        return level.getDataStorage().computeIfAbsent(factory, id);
    }

    /** Register this implementation with {@link WnSavedDataIO}. Call once from the mod entrypoint. */
    public static void install() {
        WnSavedDataIO.install(new WnSavedDataIOImpl());
    }
}
