// Stand-in for FTB Teams's MyTeamScreen (the host, not shipped with the mod): the "My Team" screen — a member
// roster (one MemberButton per known team member), a chat panel and a chat box.
package dev.ftb.mods.ftbteams.client.gui;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;

import java.util.List;

import net.minecraft.client.Minecraft;

public class MyTeamScreen extends BaseScreen {
    private final List<KnownClientPlayer> members;
    private Panel memberPanel;
    private Panel chatPanel;
    private TextBox chatBox;

    public MyTeamScreen(List<KnownClientPlayer> members) {
        this.members = members;
    }

    /** Rebuilds the open My Team screen, if that is the screen shown. */
    public static void refreshIfOpen() {
        if (Minecraft.getInstance().screen instanceof ScreenWrapper wrapper
                && wrapper.getGui() instanceof MyTeamScreen screen) {
            screen.refreshWidgets();
        }
    }

    @Override
    public boolean onInit() {
        setSize(Math.min(380, getWindow().getGuiScaledWidth() - 20), Math.min(220, getWindow().getGuiScaledHeight() - 20));
        return true;
    }

    @Override
    public void addWidgets() {
        memberPanel = new Panel(this) {
            @Override
            public void addWidgets() {
                for (KnownClientPlayer member : members) add(new MemberButton(this, member));
            }

            @Override
            public void alignWidgets() {
                int y = 0;
                for (var widget : widgets) {
                    widget.setPosAndSize(0, y, width, 16);
                    y += 16;
                }
            }
        };
        chatPanel = new Panel(this) {
            @Override
            public void addWidgets() {
            }

            @Override
            public void alignWidgets() {
            }
        };
        chatBox = new TextBox(this);
        add(memberPanel);
        add(chatPanel);
        add(chatBox);
    }

    @Override
    public void alignWidgets() {
        memberPanel.setPosAndSize(3, 23, 90, height - 27);
        chatPanel.setPosAndSize(96, 23, width - 99, height - 45);
        chatBox.setPosAndSize(96, height - 20, width - 99, 16);
    }
}
