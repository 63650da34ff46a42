package dev.zendenex.warringnations.integration.ftb;

import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.zendenex.warringnations.network.WnClientState;

/** Keeps FTB Teams' "My Team" screen in sync with Warring Nations' client state. */
public final class FtbTeamScreenSync {

    private FtbTeamScreenSync() {
    }

    /**
     * Only wires the listener; nothing refreshes until WnClientState reports an update.
     */
    public static void register() {
        // Refresh the open team screen whenever Warring Nations' client state changes.
        WnClientState.addUpdateListener(MyTeamScreen::refreshIfOpen);
    }
}
