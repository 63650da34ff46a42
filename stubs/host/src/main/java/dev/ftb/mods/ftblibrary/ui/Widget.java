// Stand-in for FTB Library's Widget (the host, not shipped with the mod): a box placed relative to its parent panel.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.platform.Window;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class Widget {
    public Panel parent;
    public int posX;
    public int posY;
    public int width;
    public int height;

    public Widget(Panel parent) {
        this.parent = parent;
    }

    public int getX() {
        return parent == null ? posX : parent.getX() + posX;
    }

    public int getY() {
        return parent == null ? posY : parent.getY() + posY;
    }

    public void setPos(int x, int y) {
        posX = x;
        posY = y;
    }

    public void setWidth(int width) {
        this.width = Math.max(width, 0);
    }

    public void setHeight(int height) {
        this.height = Math.max(height, 0);
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public Widget setPosAndSize(int x, int y, int width, int height) {
        setPos(x, y);
        setSize(width, height);
        return this;
    }

    public BaseScreen getGui() {
        return parent.getGui();
    }

    public Window getWindow() {
        return Minecraft.getInstance().getWindow();
    }

    public Theme getTheme() {
        return getGui().getTheme();
    }

    public boolean isMouseOver() {
        BaseScreen gui = getGui();
        int mx = gui.getMouseX();
        int my = gui.getMouseY();
        return mx >= getX() && my >= getY() && mx < getX() + width && my < getY() + height;
    }

    public WidgetType getWidgetType() {
        return WidgetType.mouseOver(isMouseOver());
    }

    public void addMouseOverText(TooltipList list) {
    }

    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    public boolean mousePressed(MouseButton button) {
        return false;
    }

    public boolean keyPressed(Key key) {
        return false;
    }

    public boolean charTyped(char c) {
        return false;
    }
}
