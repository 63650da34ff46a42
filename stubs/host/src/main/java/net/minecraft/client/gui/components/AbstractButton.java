// Stand-in for Minecraft's AbstractButton (the host, not shipped with the mod): a widget pressed by click, Enter or Space.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {

    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode == 257 || keyCode == 32 || keyCode == 335) { // Enter, Space, keypad Enter
            onPress();
            return true;
        }
        return false;
    }
}
