// Stand-in for Minecraft's DataComponentType (the host, not shipped with the mod): the key an ItemStack's components are read by.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
