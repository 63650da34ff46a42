// Stand-in for FTB Chunks's ZoneInfoComponent (the host, not shipped with the mod): the minimap line naming the
// team owning the player's chunk (not drawn here).
package dev.ftb.mods.ftbchunks.client.minimap.components;

import net.minecraft.client.gui.GuiGraphics;

public class ZoneInfoComponent {
    public void render(GuiGraphics graphics, int x, int y) {
    }
}
