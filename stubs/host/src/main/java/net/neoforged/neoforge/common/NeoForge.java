// Stand-in for NeoForge's NeoForge (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game event bus (server lifecycle, ticks, players, entities, blocks). */
    public static final IEventBus EVENT_BUS = new EventBus();

    private NeoForge() {
    }
}
