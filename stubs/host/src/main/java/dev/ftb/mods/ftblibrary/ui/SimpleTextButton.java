// Stand-in for FTB Library's SimpleTextButton (the host, not shipped with the mod): a button sized to its title.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public abstract class SimpleTextButton extends Button {

    public SimpleTextButton(Panel panel, Component title, Icon icon) {
        super(panel, title, icon);
        setWidth(Minecraft.getInstance().font.width(title) + (icon == null ? 8 : 24));
        setHeight(20);
    }

    /** A button running the callback when clicked, with the given tooltip lines. */
    public static SimpleTextButton create(Panel panel, Component title, Icon icon, Consumer<MouseButton> callback,
                                          Component... tooltip) {
        List<Component> lines = List.of(tooltip);
        return new SimpleTextButton(panel, title, icon) {
            @Override
            public void onClicked(MouseButton button) {
                callback.accept(button);
            }

            @Override
            public void addMouseOverText(TooltipList list) {
                lines.forEach(list::add);
            }
        };
    }
}
