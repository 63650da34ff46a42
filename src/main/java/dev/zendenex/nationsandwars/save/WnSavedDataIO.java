/*
 * Lets the save classes get level SavedData through an installed Provider rather than calling the
 * storage API themselves. install stores the Provider in a static field, and computeIfAbsent hands
 * it the level, the id, a supplier of fresh state and a loader for saved NBT. install must run
 * before the first computeIfAbsent call, which otherwise throws IllegalStateException.
 */
package dev.zendenex.nationsandwars.save;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class WnSavedDataIO {

    private WnSavedDataIO() {}

    public static <T extends WnPersistable> SavedData computeIfAbsent(
            ServerLevel level,
            String id,
            Supplier<T> fresh,
            Function<CompoundTag, T> loader) {
        if (provider == null) {
            throw new IllegalStateException(
                    "WnSavedDataIO provider not installed; call WnSavedDataIO.install(...) in the mod entrypoint");
        }
        return provider.computeIfAbsent(level, id, fresh, loader);
    }

    public interface Provider {
        <T extends WnPersistable> SavedData computeIfAbsent(
                ServerLevel level,
                String id,
                Supplier<T> fresh,
                Function<CompoundTag, T> loader);
    }

    private static Provider provider;

    /**
     * A later call replaces the earlier provider.
     */
    public static void install(Provider p) {
        provider = p;
    }
}
