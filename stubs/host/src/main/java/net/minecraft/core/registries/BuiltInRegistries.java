// Stand-in for Minecraft's BuiltInRegistries (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    /** The items known to the host; the stand-in server (or a test) adds to it with {@link #registerItem}. */
    public static final Registry<Item> ITEM = new ListRegistry<>();

    private BuiltInRegistries() {
    }

    public static void registerItem(Item item) {
        ((ListRegistry<Item>) ITEM).entries.add(item);
    }

    private static final class ListRegistry<T> implements Registry<T> {
        private final List<T> entries = new ArrayList<>();

        @Override
        public Iterator<T> iterator() {
            return entries.iterator();
        }
    }
}
