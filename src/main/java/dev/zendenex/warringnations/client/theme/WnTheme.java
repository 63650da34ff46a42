/*
 * Skins ftblibrary widgets drawn with this Theme by overriding its color and draw hooks and
 * passing each rectangle to WnUI primitives (panel, panelSunken, bevelRaised, stroke, fill). Hover
 * and disabled looks come from the WidgetType argument: MOUSE_OVER brightens a base fill, while
 * DISABLED mixes it toward the panel background and switches to a dimmer stroke. The class keeps
 * no state, so one shared THEME instance serves every screen.
 */
package dev.zendenex.warringnations.client.theme;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.WidgetType;
import dev.zendenex.warringnations.client.ui.WnUI;

import net.minecraft.client.gui.GuiGraphics;

/**
 * ftblibrary widget skin drawn with the warringnations {@code WnUI} primitives,
 * so stock ftblibrary widgets (scrollbars, text fields, panels, menus) share
 * the mod's dark look. Bespoke widgets use {@code WnUI.*} directly.
 */
public class WnTheme extends Theme {

    /**
     * One shared instance; the theme has no fields, so it can be reused across screens.
     */
    public static final Theme THEME = new WnTheme();

    @Override
    public Color4I getContentColor(WidgetType type) {
        // Only MOUSE_OVER and DISABLED get their own colors; every other WidgetType falls through
        // to the default text color.
        return switch (type) {
            case MOUSE_OVER -> Color4I.rgba(0xFFF6F8FB); // brighter text on hover
            case DISABLED -> Color4I.rgba(0xFF4D5867);
            default -> Color4I.rgba(0xFFE7EBF1);
        };
    }

    @Override
    public Color4I getInvertedContentColor() {
        return Color4I.rgba(0xFF06080A); // dark text
    }

    @Override
    public void drawGui(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
        WnUI.panel(graphics, x, y, w, h);
    }

    @Override
    public void drawPanelBackground(GuiGraphics graphics, int x, int y, int w, int h) {
        WnUI.fill(graphics, x, y, w, h, 0xFF14181F);
    }

    @Override
    public void drawWidget(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
        int fill = 0xFF1F2530;
        // A WidgetType holds one value, so at most one of these two adjustments applies. The
        // resulting fill is used for the raised body, and the stroke is darkened separately for
        // DISABLED.
        if (type == WidgetType.MOUSE_OVER) {
            fill = WnUI.brighten(fill, 0.12f);
        }
        if (type == WidgetType.DISABLED) {
            fill = WnUI.mix(fill, 0xFF14181F, 0.6f);
        }
        WnUI.bevelRaised(graphics, x, y, w, h, fill);
        WnUI.stroke(graphics, x, y, w, h, type == WidgetType.DISABLED ? 0xFF2E3744 : 0xFF3A4453);
    }

    @Override
    public void drawSlot(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
        WnUI.panelSunken(graphics, x, y, w, h);
        if (type == WidgetType.MOUSE_OVER) {
            WnUI.fill(graphics, x, y, w, h, 0x22FFFFFF);       // subtle white hover tint
        }
    }

    @Override
    public void drawContainerSlot(GuiGraphics graphics, int x, int y, int w, int h) {
        // Grows the well by one pixel on every side, so a 16x16 slot at (x, y) is drawn as 18x18
        // starting at (x-1, y-1).
        WnUI.panelSunken(graphics, x - 1, y - 1, w + 2, h + 2); // inventory slot
    }

    @Override
    public void drawButton(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
        // Same fill rules as drawWidget, written out inline here, so a change to one does not
        // reach the other.
        int fill = 0xFF1F2530;
        if (type == WidgetType.MOUSE_OVER) {
            fill = WnUI.brighten(fill, 0.12f);
        }
        if (type == WidgetType.DISABLED) {
            fill = WnUI.mix(fill, 0xFF14181F, 0.6f);
        }
        WnUI.bevelRaised(graphics, x, y, w, h, fill);   // button body
        WnUI.stroke(graphics, x, y, w, h, type == WidgetType.DISABLED ? 0xFF2E3744 : 0xFF3A4453);
        // Drawn last so the corner pixels overwrite both the bevel and the stroke; the color
        // matches the drawPanelBackground fill.
        WnUI.roundCorners(graphics, x, y, w, h, 0xFF14181F); // cut the corners in the panel color
    }

    @Override
    public void drawScrollBarBackground(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type) {
        WnUI.panelSunken(graphics, x, y, w, h);  // track
        if (type == WidgetType.DISABLED) {
            // Painted after the track so the translucent black darkens it instead of being covered
            // by it.
            WnUI.fill(graphics, x, y, w, h, 0x64000000);
        }
    }

    @Override
    public void drawScrollBar(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type, boolean vertical) {
        // The thumb has a hover variant but no disabled one. For example, a 6x20 thumb rect is
        // drawn as 4x18 at (x+1, y+1).
        int fill = 0xFF1F2530;
        if (type == WidgetType.MOUSE_OVER) {
            fill = WnUI.brighten(fill, 0.12f);
        }
        // thumb inset by one pixel inside the track
        WnUI.bevelRaised(graphics, x + 1, y + 1, w - 2, h - 2, fill);
        WnUI.stroke(graphics, x + 1, y + 1, w - 2, h - 2, 0xFF3A4453);
    }

    @Override
    public void drawTextBox(GuiGraphics graphics, int x, int y, int w, int h) {
        WnUI.panelSunken(graphics, x, y, w, h);
    }

    @Override
    public void drawCheckboxBackground(GuiGraphics graphics, int x, int y, int w, int h, boolean value) {
        WnUI.panelSunken(graphics, x, y, w, h);
    }

    @Override
    public void drawCheckbox(GuiGraphics graphics, int x, int y, int w, int h, WidgetType type, boolean value, boolean disabled) {
        // A checked box takes priority over hover. An unchecked, unhovered box draws nothing here,
        // leaving only the sunken background from drawCheckboxBackground.
        if (value) {
            WnUI.bevelRaised(graphics, x, y, w, h, 0xFF3B72C9);
            WnUI.stroke(graphics, x, y, w, h, 0xFF84B1F0);
        } else if (type == WidgetType.MOUSE_OVER) {
            WnUI.stroke(graphics, x, y, w, h, 0xFF5A90E0);
        }
    }

    @Override
    public void drawHorizontalTab(GuiGraphics graphics, int x, int y, int w, int h, boolean selected) {
        // A selected tab is a flat fill with a top highlight and one-pixel strokes on its left and
        // right edges only. An unselected tab gets a raised bevel and a full border.
        if (selected) {
            WnUI.fill(graphics, x, y, w, h, 0xFF14181F);
            graphics.fill(x, y, x + w, y + 1, 0x1AFFFFFF);     // faint top highlight
            WnUI.stroke(graphics, x, y, 1, h, 0xFF2E3744);
            WnUI.stroke(graphics, x + w - 1, y, 1, h, 0xFF2E3744);
        } else {
            WnUI.bevelRaised(graphics, x, y, w, h, 0xFF191E26);
            WnUI.stroke(graphics, x, y, w, h, 0xFF2E3744);
        }
    }

    @Override
    public void drawContextMenuBackground(GuiGraphics graphics, int x, int y, int w, int h) {
        // Standard panel with an outer stroke drawn on top of it.
        WnUI.panel(graphics, x, y, w, h);
        WnUI.stroke(graphics, x, y, w, h, 0xFF4D5867);
    }
}
