// Stand-in for FTB Teams's MemberButton (the host, not shipped with the mod): one player in the team roster.
// FTB's own member menu is not rebuilt here: a click does nothing unless a mixin takes it over.
package dev.ftb.mods.ftbteams.client.gui;

import dev.ftb.mods.ftblibrary.icon.FaceIcon;
import dev.ftb.mods.ftblibrary.ui.NordButton;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class MemberButton extends NordButton {
    private final KnownClientPlayer player;

    public MemberButton(Panel panel, KnownClientPlayer player) {
        super(panel, Component.literal(player.name()), FaceIcon.getFace(player.profile()));
        this.player = player;
    }

    @Override
    public void onClicked(MouseButton button) {
    }

    @Override
    public void drawIcon(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.drawIcon(graphics, theme, x, y, w, h);
    }
}
