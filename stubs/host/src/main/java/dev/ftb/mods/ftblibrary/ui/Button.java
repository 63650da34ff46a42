// Stand-in for FTB Library's Button (the host, not shipped with the mod): a titled widget with an icon;
// a click on it (unless disabled) runs onClicked. Its title is drawn as text.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Button extends Widget {
    protected Component title;
    protected Icon icon;

    public Button(Panel panel, Component title, Icon icon) {
        super(panel);
        setSize(16, 16);
        this.title = title;
        this.icon = icon;
    }

    public abstract void onClicked(MouseButton button);

    public Component getTitle() {
        return title;
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (!isMouseOver()) return false;
        if (getWidgetType() != WidgetType.DISABLED) onClicked(button);
        return true;
    }

    public void drawIcon(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        if (icon != null) icon.draw(graphics, x, y, w, h);
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        WidgetType type = getWidgetType();
        theme.drawButton(graphics, x, y, w, h, type);
        int textX = x + 4;
        if (icon != null) {
            drawIcon(graphics, theme, x + 2, y + (h - 12) / 2, 12, 12);
            textX = x + 18;
        }
        if (!title.getString().isEmpty()) {
            graphics.drawString(Minecraft.getInstance().font, title, textX, y + (h - 8) / 2,
                    type == WidgetType.DISABLED ? 0xFF5E5E5E : 0xFFFFFFFF, false);
        }
    }
}
