// Stand-in for Curios API's SlotContext (the host, not shipped with the mod): only what Warring Nations calls.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

/** The curio slot an item is in: slot type id, the wearer, slot index. */
public record SlotContext(String identifier, LivingEntity entity, int index) {
}
