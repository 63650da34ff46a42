// Stand-in for FTB Library's Icon (the host, not shipped with the mod): something drawable in a box
// (images are not drawn here).
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.client.gui.GuiGraphics;

public abstract class Icon {
    public void draw(GuiGraphics graphics, int x, int y, int w, int h) {
    }
}
