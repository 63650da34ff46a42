package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.zendenex.nationsandwars.client.ui.ftb.WnNationDashboardPanel;
import dev.zendenex.nationsandwars.network.WnClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Dashboard inside FTB Teams' team screen: while you are in a nation the screen shows the
 * member list (left) and our nation dashboard (right); FTB's chat panel and chat box are moved
 * off-screen. Outside a nation no dashboard is added.
 */
@Mixin(MyTeamScreen.class)
public abstract class WnNationDashboardMixin {

    /**
     * These shadow FTB's own panels, which this mixin lays out again after FTB does.
     */
    @Shadow private Panel memberPanel;
    @Shadow private Panel chatPanel;
    @Shadow private TextBox chatBox;

    @Unique private WnNationDashboardPanel wn$dashboard;

    @Inject(method = "addWidgets", at = @At("TAIL"))
    private void wn$addDashboard(CallbackInfo ci) {
        Panel self = (Panel) (Object) this;
        if (WnClientState.get().inNation()) {
            // The dashboard is reused across rebuilds so its state survives. Setting it to null
            // outside a nation makes alignDashboard leave FTB's layout alone.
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
        // Fill the whole area next to the member list.
        int x = memberPanel.width + 3, y = 23;
        int w = self.width - memberPanel.width - 5;
        int h = self.height - y - 4;
        // This is clamped so very small screens never get a negative size.
        wn$dashboard.setPosAndSize(x, y, Math.max(w, 0), Math.max(h, 0));
        // Move FTB's team chat out of view.
        chatPanel.setPosAndSize(-10000, -10000, 0, 0);
        chatBox.setPosAndSize(-10000, -10000, 0, 0);
    }
}
