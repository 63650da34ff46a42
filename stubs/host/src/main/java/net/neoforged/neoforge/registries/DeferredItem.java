// Stand-in for NeoForge's DeferredItem (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;

/** An item entry of a DeferredRegister: present once the register ran. */
public class DeferredItem<T extends Item> implements Supplier<T> {
    private final String id;
    private T value;

    DeferredItem(String id) {
        this.id = id;
    }

    void bind(T value) {
        this.value = value;
    }

    /** The entry's id, "namespace:path". */
    public String getId() {
        return id;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry object not present: " + id);
        return value;
    }
}
