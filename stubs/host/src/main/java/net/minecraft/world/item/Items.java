// Stand-in for Minecraft's Items (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.item;

public final class Items {
    public static final Item ELYTRA = new Item(new Item.Properties());
    public static final Item FLINT_AND_STEEL = new Item(new Item.Properties());
    public static final Item GOAT_HORN = new Item(new Item.Properties());
    public static final Item WRITTEN_BOOK = new Item(new Item.Properties());

    private Items() {
    }
}
