// Stand-in for Minecraft's HolderLookup (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries handed to SavedData.save; the mod does not read them. */
    interface Provider {
        Provider EMPTY = new Provider() {
        };
    }
}
