// Stand-in for FTB Library's ScreenWrapper (the host, not shipped with the mod): shows a BaseScreen as a
// Minecraft screen, centred, passing drawing, clicks, keys and typed characters to it (context menu first).
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * This stub forwards only init, render, clicks, key presses, typed characters and close. FTB
 * Library's ScreenWrapper also passes on mouse release, scrolling, key release and ticks.
 */
public class ScreenWrapper extends Screen {
    private final BaseScreen gui;

    public ScreenWrapper(BaseScreen gui) {
        super(Component.empty());
        this.gui = gui;
    }

    public BaseScreen getGui() {
        return gui;
    }

    @Override
    protected void init() {
        if (gui.onInit()) {
            gui.setPos((width - gui.width) / 2, (height - gui.height) / 2);
            gui.refreshWidgets();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        gui.setMouse(mouseX, mouseY);
        Theme theme = gui.getTheme();
        gui.draw(graphics, theme, gui.getX(), gui.getY(), gui.width, gui.height);
        ContextMenu menu = gui.getContextMenu();
        if (menu != null) menu.draw(graphics, theme, menu.getX(), menu.getY(), menu.width, menu.height);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        gui.setMouse((int) mouseX, (int) mouseY);
        ContextMenu menu = gui.getContextMenu();
        if (menu != null) {
            if (!menu.mousePressed(MouseButton.get(button))) gui.closeContextMenu();
            return true;
        }
        return gui.mousePressed(MouseButton.get(button));
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // Escape
            if (gui.getContextMenu() != null) gui.closeContextMenu();
            else gui.closeGui();
            return true;
        }
        return gui.keyPressed(new Key(keyCode));
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return gui.charTyped(codePoint);
    }

    @Override
    public void onClose() {
        gui.closeGui();
    }
}
