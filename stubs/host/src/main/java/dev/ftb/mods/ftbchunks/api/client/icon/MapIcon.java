// Stand-in for FTB Chunks's MapIcon (the host, not shipped with the mod): a marker on the large map / minimap.
package dev.ftb.mods.ftbchunks.api.client.icon;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;

public interface MapIcon {
    Vec3 getPos(float partialTick);

    boolean isVisible(MapType type, double distanceToPlayer, boolean outsideVisibleArea);

    void draw(MapType type, GuiGraphics graphics, int x, int y, int w, int h, boolean outsideVisibleArea, int iconAlpha);

    void addTooltip(TooltipList list);

    boolean onMousePressed(BaseScreen screen, MouseButton button);

    boolean onKeyPressed(BaseScreen screen, Key key);
}
