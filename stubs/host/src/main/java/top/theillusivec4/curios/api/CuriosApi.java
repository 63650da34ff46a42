// Stand-in for Curios API's CuriosApi (the host, not shipped with the mod): only what Warring Nations calls.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;

import top.theillusivec4.curios.api.type.capability.ICurioItem;

public final class CuriosApi {
    private static final Map<Item, ICurioItem> CURIOS = new ConcurrentHashMap<>();

    private CuriosApi() {
    }

    /** Makes the item wearable as a curio with the given behaviour. */
    public static void registerCurio(Item item, ICurioItem curio) {
        CURIOS.put(item, curio);
    }

    /** The curio behaviour registered for an item (what Curios calls on equip and for tooltips). */
    public static Optional<ICurioItem> getCurio(Item item) {
        return Optional.ofNullable(CURIOS.get(item));
    }
}
