// Stand-in for FTB Library's EditConfigScreen (the host, not shipped with the mod): one text box per string value
// of a config group, with Accept (values pass to their setters, the group's callback hears true) and Cancel.
package dev.ftb.mods.ftblibrary.config.ui;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.WidgetType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditConfigScreen extends BaseScreen {
    private final ConfigGroup group;
    private final List<TextBox> boxes = new ArrayList<>();
    private boolean autoclose;

    public EditConfigScreen(ConfigGroup group) {
        this.group = group;
        setSize(220, 40 + 28 * group.getValues().size());
    }

    public EditConfigScreen setAutoclose(boolean autoclose) {
        this.autoclose = autoclose;
        return this;
    }

    @Override
    public void addWidgets() {
        boxes.clear();
        int y = 16;
        // Only string values get a text box in this stub. FTB Library's screen also edits
        // booleans, numbers, enums and the other value types of a group.
        for (ConfigGroup.StringValue value : group.getValues()) {
            TextBox box = new TextBox(this);
            box.setText(value.value());
            box.setPosAndSize(4, y + 10, width - 8, 14);
            boxes.add(box);
            add(box);
            y += 28;
        }
        add(SimpleTextButton.create(this, Component.literal("Accept"), null, b -> finish(true)));
        add(SimpleTextButton.create(this, Component.literal("Cancel"), null, b -> finish(false)));
    }

    @Override
    public void alignWidgets() {
        widgets.get(widgets.size() - 2).setPos(width - 4 - widgets.get(widgets.size() - 2).width, height - 24);
        widgets.get(widgets.size() - 1).setPos(4, height - 24);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawGui(graphics, x, y, w, h, WidgetType.NORMAL);
        graphics.drawString(Minecraft.getInstance().font, group.getId(), x + 4, y + 4, 0xFFFFFFFF, false);
        int ly = y + 16;
        for (ConfigGroup.StringValue value : group.getValues()) {
            graphics.drawString(Minecraft.getInstance().font, value.name(), x + 4, ly, 0xFFAAAAAA, false);
            ly += 28;
        }
    }

    private void finish(boolean accepted) {
        if (accepted) {
            for (int i = 0; i < boxes.size(); i++) {
                group.getValues().get(i).setter().accept(boxes.get(i).getText());
            }
        }
        group.save(accepted);
        if (autoclose || !accepted) closeGui();
    }
}
