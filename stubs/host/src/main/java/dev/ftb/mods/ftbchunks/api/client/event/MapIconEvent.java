// Stand-in for FTB Chunks's MapIconEvent (the host, not shipped with the mod): asks listeners for the icons to show
// on the large map or the minimap for one dimension.
package dev.ftb.mods.ftbchunks.api.client.event;

import dev.architectury.event.Event;
import dev.ftb.mods.ftbchunks.api.client.icon.MapIcon;
import dev.ftb.mods.ftbchunks.api.client.icon.MapType;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MapIconEvent {
    public static final Event<Consumer<MapIconEvent>> LARGE_MAP =
            new Event<>(listeners -> event -> listeners.forEach(l -> l.accept(event)));
    public static final Event<Consumer<MapIconEvent>> MINIMAP =
            new Event<>(listeners -> event -> listeners.forEach(l -> l.accept(event)));

    private final ResourceKey<Level> dimension;
    private final List<MapIcon> icons;
    private final MapType mapType;

    public MapIconEvent(ResourceKey<Level> dimension, List<MapIcon> icons, MapType mapType) {
        this.dimension = dimension;
        this.icons = icons;
        this.mapType = mapType;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public MapType getMapType() {
        return mapType;
    }

    public void add(MapIcon icon) {
        icons.add(icon);
    }
}
