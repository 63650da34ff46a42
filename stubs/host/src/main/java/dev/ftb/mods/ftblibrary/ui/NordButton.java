// Stand-in for FTB Library's NordButton (the host, not shipped with the mod): the text button FTB Teams' rosters use.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.network.chat.Component;

public abstract class NordButton extends SimpleTextButton {

    public NordButton(Panel panel, Component title, Icon icon) {
        super(panel, title, icon);
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        list.add(title);
    }
}
