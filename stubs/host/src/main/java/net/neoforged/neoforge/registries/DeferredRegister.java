// Stand-in for NeoForge's DeferredRegister (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

/** Entries of one mod, created when the register is handed the mod bus ({@link #register(IEventBus)}). */
public abstract class DeferredRegister<T> {
    private final String namespace;
    private final List<Runnable> creators = new ArrayList<>();
    private boolean registered;

    protected DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public String getNamespace() {
        return namespace;
    }

    protected void onRegister(Runnable creator) {
        if (registered) throw new IllegalStateException("Cannot add entries to " + namespace + " after registration");
        creators.add(creator);
    }

    /** Creates every entry (the registration step of the mod bus). */
    public void register(IEventBus bus) {
        if (registered) throw new IllegalStateException("DeferredRegister of " + namespace + " registered twice");
        registered = true;
        // The bus argument is ignored here and every entry is created at once, in the order it was
        // added; NeoForge's DeferredRegister instead adds a listener to the bus and creates the
        // entries only when its RegisterEvent fires.
        creators.forEach(Runnable::run);
    }

    public static class Blocks extends DeferredRegister<Block> {
        Blocks(String namespace) {
            super(namespace);
        }

        public DeferredBlock<Block> registerSimpleBlock(String name, BlockBehaviour.Properties properties) {
            DeferredBlock<Block> holder = new DeferredBlock<>(getNamespace() + ":" + name);
            onRegister(() -> holder.bind(new Block(properties)));
            return holder;
        }
    }

    public static class Items extends DeferredRegister<Item> {
        Items(String namespace) {
            super(namespace);
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredBlock<?> block, Item.Properties properties) {
            DeferredItem<BlockItem> holder = new DeferredItem<>(getNamespace() + ":" + block.getId().split(":", 2)[1]);
            onRegister(() -> holder.bind(new BlockItem(block.get(), properties)));
            return holder;
        }
    }
}
