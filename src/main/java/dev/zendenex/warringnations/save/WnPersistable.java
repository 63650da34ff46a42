package dev.zendenex.warringnations.save;

import net.minecraft.nbt.CompoundTag;

/**
 * A subsystem store that can be written out to NBT.
 *
 * <p>Loading goes through the store's paired static {@code load(tag, store)} method.
 */
public interface WnPersistable {
    /**
     * Writes this store's state into tag and returns it.
     */
    CompoundTag writeNbt(CompoundTag tag);
}
