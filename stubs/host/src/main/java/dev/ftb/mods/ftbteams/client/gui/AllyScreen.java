// Stand-in for FTB Teams's AllyScreen (the host, not shipped with the mod): the team's allies screen
// (its list is not rebuilt here).
package dev.ftb.mods.ftbteams.client.gui;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;

public class AllyScreen extends BaseScreen {
    @Override
    public void addWidgets() {
    }

    @Override
    public void alignWidgets() {
    }
}
