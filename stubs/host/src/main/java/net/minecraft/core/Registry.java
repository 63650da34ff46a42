// Stand-in for Minecraft's Registry (the host, not shipped with the mod): the type behind registry keys
// (Registries.DIMENSION) and BuiltInRegistries.ITEM, which the mod iterates.
package net.minecraft.core;

public interface Registry<T> extends Iterable<T> {
}
