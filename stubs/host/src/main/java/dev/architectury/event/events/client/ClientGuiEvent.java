// Stand-in for Architectury's ClientGuiEvent (the host, not shipped with the mod): the HUD render hook
// (a host fires it with a recording GuiGraphics to read the HUD).
package dev.architectury.event.events.client;

import dev.architectury.event.Event;

import net.minecraft.client.gui.GuiGraphics;

public interface ClientGuiEvent {
    Event<RenderHud> RENDER_HUD = new Event<>(listeners -> (graphics, tickDelta) ->
            listeners.forEach(l -> l.renderHud(graphics, tickDelta)));

    @FunctionalInterface
    interface RenderHud {
        void renderHud(GuiGraphics graphics, float tickDelta);
    }
}
