// Stand-in for FTB Library's Theme (the host, not shipped with the mod): colours and the frame painters widgets use.
// The default theme paints nothing (drawing is plain here); text colours are white / grey.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;

import net.minecraft.client.gui.GuiGraphics;

public class Theme {
    public static final Theme DEFAULT = new Theme();

    public Color4I getContentColor(WidgetType type) {
        return type == WidgetType.DISABLED ? Color4I.rgb(0x5E5E5E) : Color4I.rgb(0xFFFFFF);
    }

    public Color4I getInvertedContentColor() {
        return Color4I.rgb(0x000000);
    }

    /**
     * Every draw method in this stub has an empty body, so nothing is painted. FTB Library's Theme
     * paints frames, backgrounds and buttons.
     */
    public void drawGui(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
    }

    public void drawPanelBackground(GuiGraphics graphics, int x, int y, int w, int h) {
    }

    public void drawWidget(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
    }

    public void drawSlot(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
    }

    public void drawContainerSlot(GuiGraphics graphics, int x, int y, int w, int h) {
    }

    public void drawButton(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
    }

    public void drawScrollBarBackground(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
    }

    public void drawScrollBar(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type, boolean vertical) {
    }

    public void drawTextBox(GuiGraphics graphics, int x, int y, int w, int h) {
    }

    public void drawCheckboxBackground(GuiGraphics graphics, int x, int y, int w, int h, boolean value) {
    }

    public void drawCheckbox(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type, boolean value,
                             boolean disabled) {
    }

    public void drawHorizontalTab(GuiGraphics graphics, int x, int y, int w, int h, boolean selected) {
    }

    public void drawContextMenuBackground(GuiGraphics graphics, int x, int y, int w, int h) {
    }
}
