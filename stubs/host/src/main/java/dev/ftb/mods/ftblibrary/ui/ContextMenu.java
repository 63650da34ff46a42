// Stand-in for FTB Library's ContextMenu (the host, not shipped with the mod): a column of buttons, one per
// menu item. Clicking an item runs its callback (after a Yes/No step when the item has yes/no text).
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ContextMenu extends Panel {
    private static final int ROW_H = 12;
    private final List<ContextMenuItem> items;

    public ContextMenu(BaseScreen gui, List<ContextMenuItem> items) {
        super(gui);
        this.items = items;
    }

    @Override
    public void addWidgets() {
        int w = 0;
        for (ContextMenuItem item : items) {
            w = Math.max(w, Minecraft.getInstance().font.width(item.title) + (item.icon == null ? 8 : 24));
        }
        int y = 0;
        for (ContextMenuItem item : items) {
            ItemButton button = new ItemButton(this, item);
            button.setPosAndSize(0, y, w, item == ContextMenuItem.SEPARATOR ? 4 : ROW_H);
            add(button);
            y += button.height;
        }
        setSize(w, y);
    }

    @Override
    public void alignWidgets() {
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawContextMenuBackground(graphics, x, y, w, h);
    }

    private static final class ItemButton extends Button {
        private final ContextMenuItem item;

        ItemButton(Panel panel, ContextMenuItem item) {
            super(panel, item.title, item.icon);
            this.item = item;
        }

        @Override
        public WidgetType getWidgetType() {
            return item.callback == null ? WidgetType.DISABLED : super.getWidgetType();
        }

        @Override
        public void onClicked(MouseButton button) {
            BaseScreen gui = getGui();
            if (item.getYesNoText() != null) {
                // This stub asks for confirmation through a second context menu with a title, Yes
                // and No, while FTB Library asks in a separate yes/no dialog screen.
                gui.openContextMenu(List.of(
                        ContextMenuItem.title(item.getYesNoText()),
                        new ContextMenuItem(Component.literal("Yes"), null, b -> item.callback.accept(this)),
                        new ContextMenuItem(Component.literal("No"), null, b -> { })));
                return;
            }
            if (item.isCloseMenu()) gui.closeContextMenu();
            item.callback.accept(this);
        }
    }
}
