package dev.zendenex.warringnations.mixin;

import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.ThemeManager;
import dev.zendenex.warringnations.client.theme.WnTheme;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Overrides FTB Library's active theme so everything that reads it via
 * {@link ThemeManager#getActiveTheme()} resolves to {@link WnTheme#THEME}.
 */
@Mixin(ThemeManager.class)
public abstract class WnThemeManagerMixin {

    @Inject(method = "getActiveTheme", at = @At("HEAD"), cancellable = true)
    private void wn$useWnTheme(CallbackInfoReturnable<Theme> cir) {
        // The override is unconditional, so every caller sees WnTheme.THEME regardless of the
        // theme FTB Library would otherwise pick.
        cir.setReturnValue(WnTheme.THEME);
    }
}
