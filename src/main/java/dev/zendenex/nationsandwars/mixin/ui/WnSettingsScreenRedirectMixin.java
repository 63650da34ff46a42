package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationSettingsScreen;
import dev.zendenex.nationsandwars.network.WnClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While in a nation, opening FTB Teams' team settings screen opens the nation settings
 * screen instead.
 */
@Mixin(BaseScreen.class)
public abstract class WnSettingsScreenRedirectMixin {

    /**
     * The nation settings screen is given this as its previous screen, so closing it returns where
     * FTB's screen would have.
     */
    @Shadow
    public abstract Screen getPrevScreen();

    /**
     * This hooks every BaseScreen's openGui. Cancelling at HEAD means the redirected FTB screen is
     * never shown.
     */
    @Inject(method = "openGui", at = @At("HEAD"), cancellable = true)
    private void wn$redirectSettingsToNationSettings(CallbackInfo ci) {
        // Only config editor screens can be the team settings screen.
        if (!(((Object) this) instanceof EditConfigScreen configScreen)) return;
        // Only FTB Teams' own team-settings screen (id "ftbteamsconfig") is redirected — other
        // config screens keep working.
        String groupId = ((EditConfigScreenAccessor) (Object) configScreen).wn$group().getId();
        if (!"ftbteamsconfig".equals(groupId)) return;
        // Outside a nation, FTB's own team settings open as usual.
        if (!WnClientState.get().inNation()) return; // no nation: FTB's vanilla team settings

        Minecraft.getInstance().setScreen(new WnNationSettingsScreen(getPrevScreen()));
        ci.cancel();
    }
}
