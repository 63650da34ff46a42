package dev.zendenex.warringnations.integration.curios;

import dev.zendenex.warringnations.WnWorldState;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The only class that touches {@code top.theillusivec4.curios.api}, so it may be loaded
 * only once Curios is confirmed present. Registers every {@link BannerItem} as a curio
 * so any banner can be worn as a nation insignia.
 */
final class CuriosSupport {

    private CuriosSupport() {
    }

    /**
     * Register our curio instance for all of the banner items.
     */
    static void registerBannerCurio(Supplier<WnWorldState> worldState) {
        // One instance serves every banner. It holds only the supplier, so the world state is
        // resolved at equip time, not at registration.
        NationInsigniaCurio curio = new NationInsigniaCurio(worldState);
        // Iterate the item registry rather than hardcoding a color list.
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BannerItem) {
                CuriosApi.registerCurio(item, curio);
            }
        }
    }

    /**
     * The curio behavior itself: a slot tooltip line, and an action-bar message naming the
     * wearer's nation when a player equips it.
     */
    private record NationInsigniaCurio(Supplier<WnWorldState> worldState) implements ICurioItem {

        @Override
        public List<Component> getSlotsTooltip(List<Component> tooltips, Item.TooltipContext ctx, ItemStack stack) {
            // The tooltip list passed in is appended to and returned, not replaced.
            tooltips.add(Component.literal("Nation Insignia")
                    .withStyle(s -> s.withItalic(true)));
            return tooltips;
        }

        @Override
        public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
            // Only players get the equip message; any other wearer is ignored.
            if (!(slotContext.entity() instanceof Player player)) {
                return;
            }
            var ws = worldState.get();
            if (ws == null) {
                return;
            }
            // Wearers without a nation get no message. The true flag sends the text to the action
            // bar rather than chat.
            ws.nations().findByPlayer(player.getUUID()).ifPresent(nation ->
                    player.displayClientMessage(
                            Component.literal("You raise the banner of " + nation.name() + "."),
                            true));
        }
    }
}
