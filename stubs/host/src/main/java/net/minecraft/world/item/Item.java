// Stand-in for Minecraft's Item (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.item;

/** A kind of item. */
public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    /** Item settings (none are read here). */
    public static class Properties {
    }

    /** What a tooltip is built in (nothing is read here). */
    public interface TooltipContext {
    }
}
