/*
 * Declares the mod's War Objective block and its block item through two deferred registers under
 * the "warringnations" namespace. It also exposes a hook that attaches both registers to a mod
 * event bus. The static fields only create deferred holders, and they resolve to real objects once
 * register(bus) has been called and registration runs.
 */
package dev.zendenex.warringnations.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block + item registrations. Ships the War Objective Block and its item.
 */
public final class WnBlocks {
    private WnBlocks() {}

    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("warringnations");

    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("warringnations");

    /**
     * strength(2.0f) sets both the hardness and the blast resistance to 2.0, and the red map
     * colour is how the block shows on maps.
     */
    public static final DeferredBlock<Block> WAR_OBJECTIVE =
            BLOCKS.registerSimpleBlock(
                    "war_objective",
                    BlockBehaviour.Properties.of()
                            .strength(2.0f)
                            .mapColor(MapColor.COLOR_RED));

    /**
     * The item takes the block's registry name, so both are "war_objective".
     */
    public static final DeferredItem<BlockItem> WAR_OBJECTIVE_ITEM =
            ITEMS.registerSimpleBlockItem(WAR_OBJECTIVE, new Item.Properties());

    public static void register(final IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
    }
}
