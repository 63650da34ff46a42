package dev.zendenex.warringnations.mixin.ui;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftbteams.client.gui.AllyScreen;
import dev.zendenex.warringnations.client.screen.DiplomacyScreen;
import dev.zendenex.warringnations.network.WnClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens the diplomacy screen instead of FTB Teams' {@code AllyScreen}
 * whenever the player is in a nation (see {@link WnClientState#inNation()}),
 * keeping the ally screen's previous screen as the diplomacy screen's
 * previous screen.
 */
@Mixin(BaseScreen.class)
public abstract class WnAllyScreenRedirectMixin {

    @Shadow
    public abstract Screen getPrevScreen();

    /**
     * Injected into BaseScreen, so this runs when any screen opens. The instanceof check limits it
     * to AllyScreen.
     */
    @Inject(method = "openGui", at = @At("HEAD"), cancellable = true)
    private void wn$redirectAllyScreenToDiplomacy(CallbackInfo ci) {
        // Outside a nation, FTB's ally screen opens as usual.
        if ((Object) this instanceof AllyScreen && WnClientState.get().inNation()) {
            Minecraft.getInstance().setScreen(new DiplomacyScreen(getPrevScreen()));
            // Cancelling after setScreen means the AllyScreen itself is never shown.
            ci.cancel();
        }
    }
}
