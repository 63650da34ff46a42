// Stand-in for NeoForge's DeferredBlock (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/** A block entry of a DeferredRegister: present once the register ran. */
public class DeferredBlock<T extends Block> implements Supplier<T> {
    private final String id;
    private T value;

    DeferredBlock(String id) {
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
