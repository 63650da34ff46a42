// Stand-in for Minecraft's Holder (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core;

/** A reference to a registered value. */
public interface Holder<T> {
    T value();
}
