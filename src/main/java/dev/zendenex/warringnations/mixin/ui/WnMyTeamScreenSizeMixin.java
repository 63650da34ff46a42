package dev.zendenex.warringnations.mixin.ui;

import com.mojang.blaze3d.platform.Window;

import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.zendenex.warringnations.network.WnClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Grows the "My Team" screen to {@value NUM}/{@value DEN} of the scaled
 * window so the nation layout fits. Done from FTB's own {@code onInit}, so it
 * applies every time the screen initializes.
 *
 * Only for nation members: teamless players get FTB's normal screen
 * untouched.
 */
@Mixin(value = MyTeamScreen.class)
public abstract class WnMyTeamScreenSizeMixin {

    /** Fraction of the window the screen grows to (width and height). */
    private static final int NUM = 9, DEN = 10;

    /**
     * onInit returns a Boolean, hence CallbackInfoReturnable. At TAIL, the size set here overrides
     * the size FTB just set.
     */
    @Inject(method = "onInit", at = @At("TAIL"))
    private void wn$growForNation(CallbackInfoReturnable<Boolean> cir) {
        if (!WnClientState.get().inNation()) return;
        Widget self = (Widget) (Object) this;
        Window w = self.getWindow();
        // Multiplies before dividing to keep integer precision. For example, 427 * 9 / 10 = 384.
        self.setWidth(w.getGuiScaledWidth() * NUM / DEN);
        self.setHeight(w.getGuiScaledHeight() * NUM / DEN);
    }
}
