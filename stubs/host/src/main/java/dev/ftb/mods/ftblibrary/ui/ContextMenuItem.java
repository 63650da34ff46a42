// Stand-in for FTB Library's ContextMenuItem (the host, not shipped with the mod): one line of a context menu —
// a clickable entry, a title line or a separator. An entry with yes/no text asks before running.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ContextMenuItem {
    public static final ContextMenuItem SEPARATOR = new ContextMenuItem(Component.empty(), null, null);

    public final Component title;
    public final Icon icon;
    public final Consumer<Button> callback;
    private boolean closeMenu = true;
    private Component yesNoText;

    public ContextMenuItem(Component title, Icon icon, Consumer<Button> callback) {
        this.title = title;
        this.icon = icon;
        this.callback = callback;
    }

    public static ContextMenuItem separator() {
        return SEPARATOR;
    }

    public static ContextMenuItem title(Component title) {
        return new ContextMenuItem(title, null, null);
    }

    public ContextMenuItem setCloseMenu(boolean closeMenu) {
        this.closeMenu = closeMenu;
        return this;
    }

    public boolean isCloseMenu() {
        return closeMenu;
    }

    public ContextMenuItem setYesNoText(Component yesNoText) {
        this.yesNoText = yesNoText;
        return this;
    }

    public Component getYesNoText() {
        return yesNoText;
    }
}
