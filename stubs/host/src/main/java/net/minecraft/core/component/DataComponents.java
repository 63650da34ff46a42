// Stand-in for Minecraft's DataComponents (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core.component;

import net.minecraft.world.item.component.WrittenBookContent;

public final class DataComponents {
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT =
            new DataComponentType<>("minecraft:written_book_content");

    private DataComponents() {
    }
}
