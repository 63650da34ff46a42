package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftbteams.client.gui.AllyScreen;
import dev.zendenex.nationsandwars.client.screen.DiplomacyScreen;
import dev.zendenex.nationsandwars.network.WnClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * One diplomacy hub. While the player is in a nation, opening FTB Teams'
 * ally GUI is cancelled in {@code openGui} itself, so every caller gets the
 * redirect, and the {@code DiplomacyScreen} opens instead.
 */
@Mixin(BaseScreen.class)
public abstract class WnAllyScreenRedirectMixin {

    /**
     * The diplomacy screen gets the ally GUI's previous screen, so closing it returns to the same
     * place.
     */
    @Shadow public abstract Screen getPrevScreen();

    @Inject(method = "openGui", at = @At("HEAD"), cancellable = true)
    private void wn$redirectAllyScreenToDiplomacy(CallbackInfo ci) {
        // Every BaseScreen passes through here; only an AllyScreen is redirected, and only while
        // in a nation.
        if ((Object) this instanceof AllyScreen && WnClientState.get().inNation()) {
            Minecraft.getInstance().setScreen(new DiplomacyScreen(getPrevScreen()));
            // Cancelling at HEAD keeps the ally screen from ever opening.
            ci.cancel();
        }
    }
}
