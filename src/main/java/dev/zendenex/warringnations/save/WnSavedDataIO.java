package dev.zendenex.warringnations.save;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Façade over the Minecraft {@code SavedData} API.
 *
 * <p>A {@link Provider} is installed once at init; {@link #computeIfAbsent}
 * then delegates the get-or-create of a {@code WnPersistable} to it.
 */
public final class WnSavedDataIO {

    /** The bridge implementing get-or-create for a persistable store. */
    public interface Provider {
        <T extends WnPersistable> SavedData computeIfAbsent(ServerLevel level, String id,
                                                            Supplier<T> factory, Function<CompoundTag, T> loader);
    }

    /**
     * Set once by install; a later install replaces it for all subsequent calls.
     */
    private static Provider provider;

    private WnSavedDataIO() {
    }

    /** Install the bridge. */
    public static void install(Provider provider) {
        WnSavedDataIO.provider = provider;
    }

    /** Get-or-create the persistable store {@code id} on the given level, loading if present. */
    public static <T extends WnPersistable> SavedData computeIfAbsent(ServerLevel level, String id,
                                                                      Supplier<T> factory, Function<CompoundTag, T> loader) {
        // Fails fast when computeIfAbsent is called before install.
        if (provider == null) {
            throw new IllegalStateException("WnSavedDataIO provider not installed; call WnSavedDataIO.install(...) in the mod entrypoint");
        }
        return provider.computeIfAbsent(level, id, factory, loader);
    }
}
