package dev.zendenex.warringnations.mixin.ui;

import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.zendenex.warringnations.client.screen.WnNationSettingsScreen;
import dev.zendenex.warringnations.network.WnClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Redirects FTB Teams' team settings screen to the WarringNations nation
 * settings screen. We intercept {@link BaseScreen#openGui()} at HEAD, and
 * only when the screen is an {@link EditConfigScreen} for the
 * {@code ftbteamsconfig} group and the player is in a nation.
 */
@Mixin(value = BaseScreen.class)
public abstract class WnSettingsScreenRedirectMixin {

    @Shadow public abstract Screen getPrevScreen();

    /**
     * Cancelling at HEAD stops FTB's settings screen from opening at all.
     */
    @Inject(method = "openGui", at = @At("HEAD"), cancellable = true)
    private void wn$redirectSettingsToNationSettings(CallbackInfo ci) {
        if (!((Object) this instanceof EditConfigScreen ecs)) return;
        // Only FTB Teams' own config group is redirected; other config screens open normally.
        if (!"ftbteamsconfig".equals(((EditConfigScreenAccessor) ecs).wn$group().getId())) return;
        // Teamless players keep FTB's settings screen.
        if (!WnClientState.get().inNation()) return;
        // Passes the previous screen so closing nation settings returns to where the settings were
        // opened from.
        Minecraft.getInstance().setScreen(new WnNationSettingsScreen(getPrevScreen()));
        ci.cancel();
    }
}
