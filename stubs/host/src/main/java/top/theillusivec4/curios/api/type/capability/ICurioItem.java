// Stand-in for Curios API's ICurioItem (the host, not shipped with the mod): only what Warring Nations calls.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public interface ICurioItem {
    /** Lines added to the item's tooltip about the slots it fits. */
    default List<Component> getSlotsTooltip(List<Component> tooltips, Item.TooltipContext context, ItemStack stack) {
        return tooltips;
    }

    /** Called when the item is put into a curio slot. */
    default void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
    }
}
