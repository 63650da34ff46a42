/*
 * After the team screen's own onInit has sized it, this overwrites its width and height with nine
 * tenths of the GUI-scaled window, but only while in a nation; outside one, the screen keeps its
 * own size.
 */
package dev.zendenex.nationsandwars.mixin.ui;

import com.mojang.blaze3d.platform.Window;

import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.zendenex.nationsandwars.network.WnClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives the team screen more room while in a nation so the dashboard has space
 * (90 percent of the window).
 */
@Mixin(MyTeamScreen.class)
public abstract class WnMyTeamScreenSizeMixin {

    /**
     * Multiplication comes before division in integer math. For example, a 427-wide window gives
     * 427 × 9 / 10 = 384.
     */
    private static final int NUM = 9, DEN = 10;

    @Inject(method = "onInit", at = @At("TAIL"))
    private void wn$growForNation(CallbackInfoReturnable<Boolean> cir) {
        // onInit's returned Boolean is left unchanged either way.
        if (!WnClientState.get().inNation()) return;
        Widget self = (Widget) (Object) this;
        Window win = self.getWindow();
        self.setWidth(win.getGuiScaledWidth() * NUM / DEN);
        self.setHeight(win.getGuiScaledHeight() * NUM / DEN);
    }
}
