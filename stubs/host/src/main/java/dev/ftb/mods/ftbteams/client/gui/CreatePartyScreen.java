// Stand-in for FTB Teams's CreatePartyScreen (the host, not shipped with the mod): the "create party" screen,
// whose settings panel holds the name box with its "<player>'s Team" ghost text.
package dev.ftb.mods.ftbteams.client.gui;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextBox;

import net.minecraft.client.Minecraft;

public class CreatePartyScreen extends BaseScreen {

    @Override
    public void addWidgets() {
        add(new SettingsPanel(this));
    }

    @Override
    public void alignWidgets() {
        widgets.get(0).setPosAndSize(4, 4, width - 8, height - 8);
    }

    public static class SettingsPanel extends Panel {
        public SettingsPanel(Panel parent) {
            super(parent);
        }

        @Override
        public void addWidgets() {
            TextBox name = new TextBox(this);
            name.ghostText = Minecraft.getInstance().getUser().getName() + "'s Team";
            add(name);
        }

        @Override
        public void alignWidgets() {
            widgets.get(0).setPosAndSize(0, 0, width, 16);
        }
    }
}
