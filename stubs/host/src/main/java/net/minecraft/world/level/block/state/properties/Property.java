// Stand-in for Minecraft's Property (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block.state.properties;

/** A named block-state property. */
public class Property<T> {
    private final String name;

    public Property(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
