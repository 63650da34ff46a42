/*
 * Makes the large map screen always report WnTheme.THEME as its theme, whatever FTB Library would
 * otherwise supply.
 */
package dev.zendenex.warringnations.mixin;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.zendenex.warringnations.client.theme.WnTheme;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces the large map screen to render through {@link WnTheme#THEME}.
 */
@Mixin(LargeMapScreen.class)
public abstract class WnLargeMapThemeMixin {
    /**
     * Cancelling at HEAD means the original getTheme body never runs for this screen.
     */
    @Inject(method = "getTheme", at = @At("HEAD"), cancellable = true)
    private void wn$useWnTheme(CallbackInfoReturnable<Theme> cir) {
        cir.setReturnValue(WnTheme.THEME);
    }
}
