// Stand-in for FTB Library's SimpleButton (the host, not shipped with the mod): an icon button with a callback.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.network.chat.Component;

public class SimpleButton extends Button {

    @FunctionalInterface
    public interface Callback {
        void onClicked(SimpleButton button, MouseButton mouseButton);
    }

    private final Callback callback;

    public SimpleButton(Panel panel, Component title, Icon icon, Callback callback) {
        super(panel, title, icon);
        this.callback = callback;
    }

    @Override
    public void onClicked(MouseButton button) {
        callback.onClicked(this, button);
    }
}
