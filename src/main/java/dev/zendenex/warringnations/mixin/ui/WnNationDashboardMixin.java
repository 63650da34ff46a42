package dev.zendenex.warringnations.mixin.ui;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.zendenex.warringnations.client.ui.ftb.WnNationDashboardPanel;
import dev.zendenex.warringnations.network.WnClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the nation dashboard to FTB's "My Team" screen for nation members,
 * placed to the right of the member panel in place of FTB's chat column.
 *
 * The dashboard is re-added on every {@code addWidgets} and laid out again
 * after each {@code alignWidgets}.
 */
@Mixin(value = MyTeamScreen.class)
public abstract class WnNationDashboardMixin {

    /**
     * The shadow fields must match FTB's field names in MyTeamScreen.
     */
    @Shadow private Panel memberPanel;
    @Shadow private Panel chatPanel;
    @Shadow private TextBox chatBox;

    @Unique private WnNationDashboardPanel wn$dashboard;

    @Inject(method = "addWidgets", at = @At("TAIL"))
    private void wn$addDashboard(CallbackInfo ci) {
        Panel self = (Panel) (Object) this;
        if (WnClientState.get().inNation()) {
            // The same panel is reused across rebuilds. It is cleared for teamless players so
            // alignWidgets leaves the layout alone.
            if (wn$dashboard == null) wn$dashboard = new WnNationDashboardPanel(self);
            self.add(wn$dashboard);
        } else {
            wn$dashboard = null;
        }
    }

    @Inject(method = "alignWidgets", at = @At("TAIL"))
    private void wn$alignDashboard(CallbackInfo ci) {
        if (wn$dashboard == null) return;
        Widget self = (Widget) (Object) this;
        // For example, a width of 400 with a 120-wide member panel gives x 123 and a dashboard
        // width of 275. The height is the screen height minus 27. Both are clamped at 0.
        int x = memberPanel.width + 3;
        int y = 23;
        wn$dashboard.setPosAndSize(x, y, Math.max(self.width - memberPanel.width - 5, 0), Math.max(self.height - y - 4, 0));
        // The chat panel and box stay in place for FTB's own code; collapse
        // them off-screen so the dashboard takes their space.
        chatPanel.setPosAndSize(-10000, -10000, 0, 0);
        chatBox.setPosAndSize(-10000, -10000, 0, 0);
    }
}
