/*
 * Contract for state that writes itself into a given CompoundTag and returns it.
 */
package dev.zendenex.nationsandwars.save;

import net.minecraft.nbt.CompoundTag;

public interface WnPersistable {
    CompoundTag writeNbt(CompoundTag tag);
}
