// Stand-in for FTB Library's TextBox (the host, not shipped with the mod): a text field; a click focuses it,
// typed characters append, Backspace deletes. The text (or the ghost text when empty) is drawn.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class TextBox extends Widget {
    public String ghostText = "";
    private String text = "";
    private boolean focused;

    public TextBox(Panel panel) {
        super(panel);
        setSize(100, 16);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        focused = isMouseOver();
        return focused;
    }

    @Override
    public boolean keyPressed(Key key) {
        if (!focused || key.keyCode != 259 || text.isEmpty()) return false; // Backspace
        text = text.substring(0, text.length() - 1);
        return true;
    }

    @Override
    public boolean charTyped(char c) {
        if (!focused) return false;
        text += c;
        return true;
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawTextBox(graphics, x, y, w, h);
        boolean ghost = text.isEmpty() && !focused;
        String shown = ghost ? ghostText : text;
        if (shown != null && !shown.isEmpty()) {
            graphics.drawString(Minecraft.getInstance().font, shown, x + 4, y + (h - 8) / 2,
                    ghost ? 0xFF8C8C8C : 0xFFFFFFFF, false);
        }
    }
}
