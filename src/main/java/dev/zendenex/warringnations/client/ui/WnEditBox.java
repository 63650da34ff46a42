package dev.zendenex.warringnations.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * EditBox wrapper that fills the bounding box with the theme's recessed-well
 * look and hides vanilla's bordered fill so the chrome isn't double-stacked.
 *
 * <p>Call {@link #renderWell(GuiGraphics)} BEFORE rendering the EditBox itself
 * - the well paints around the EditBox's bounding box, and the EditBox's
 * render call then paints the text on top.
 */
public class WnEditBox extends EditBox {

    public WnEditBox(Font font, int x, int y, int width, int height, Component hint) {
        super(font, x, y, width, height, hint);
        // Vanilla border and fill are off; renderWell supplies the chrome instead.
        setBordered(false);
        setTextColor(0xFFE7EBF1); // editable text
        setTextColorUneditable(0xFF6C7787); // uneditable text
    }

    /** Paints the recessed well behind the EditBox text. */
    public void renderWell(GuiGraphics g) {
        // A hidden box draws no well either.
        if (!isVisible()) return;

        // 4 px outward padding around the text input.
        int px = getX() - 4;
        int py = getY() - 4;
        // Width and height grow by 8 (4 per side), so a 12 px tall box yields a 20 px well.
        int pw = getWidth() + 8;
        int ph = getHeight() + 8;

        WnUI.panelSunken(g, px, py, pw, ph);
        if (isFocused()) {
            WnUI.stroke(g, px, py, pw, ph, 0xFF5A90E0);
        }
    }
}
