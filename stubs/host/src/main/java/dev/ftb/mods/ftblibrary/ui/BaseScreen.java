// Stand-in for FTB Library's BaseScreen (the host, not shipped with the mod): the root panel of an FTB screen.
// openGui() shows it as Minecraft's screen (through ScreenWrapper); it keeps the screen it was opened over,
// the mouse position and an optional context menu.
package dev.ftb.mods.ftblibrary.ui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public abstract class BaseScreen extends Panel {
    private final Screen prevScreen;
    private int mouseX;
    private int mouseY;
    private ContextMenu contextMenu;

    public BaseScreen() {
        super(null);
        setSize(176, 166);
        prevScreen = Minecraft.getInstance().screen;
    }

    @Override
    public BaseScreen getGui() {
        return this;
    }

    @Override
    public Theme getTheme() {
        return ThemeManager.INSTANCE.getActiveTheme();
    }

    /** Layout hook run when the screen is shown; false keeps the widgets from being built. */
    public boolean onInit() {
        return true;
    }

    public void openGui() {
        Minecraft.getInstance().setScreen(new ScreenWrapper(this));
    }

    public void closeGui() {
        Minecraft.getInstance().setScreen(prevScreen);
    }

    public Screen getPrevScreen() {
        return prevScreen;
    }

    public void openContextMenu(List<ContextMenuItem> items) {
        contextMenu = new ContextMenu(this, items);
        contextMenu.refreshWidgets();
        contextMenu.setPos(Math.max(0, mouseX - getX()), Math.max(0, mouseY - getY()));
    }

    public void closeContextMenu() {
        contextMenu = null;
    }

    public ContextMenu getContextMenu() {
        return contextMenu;
    }

    public int getMouseX() {
        return mouseX;
    }

    public int getMouseY() {
        return mouseY;
    }

    void setMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }
}
