/*
 * Runs once the settings panel has built its widgets, then edits the matching text box's ghost
 * text in place. The rest of the panel is left as it was.
 */
package dev.zendenex.warringnations.mixin.ui;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Widget;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces FTB Teams' "{player}'s Team" ghost text in the party name box
 * with "{player}'s Nation".
 */
@Mixin(targets = "dev.ftb.mods.ftbteams.client.gui.CreatePartyScreen$SettingsPanel")
public abstract class WnCreatePartyGhostTextMixin {

    /**
     * TAIL runs after the widgets are added, so the name box already exists when the loop scans
     * for it.
     */
    @Inject(method = "addWidgets", at = @At("TAIL"))
    private void wn$rewordNameGhostText(CallbackInfo ci) {
        for (Widget widget : ((Panel) (Object) this).getWidgets()) {
            // The null check comes first, so endsWith never runs on null. Only text ending in "'s
            // Team" is changed.
            if (widget instanceof TextBox box && box.ghostText != null && box.ghostText.endsWith("'s Team")) {
                // The name comes from the logged-in user, not from the replaced text, which gives
                // "{name}'s Nation".
                box.ghostText = Minecraft.getInstance().getUser().getName() + "'s Nation";
            }
        }
    }
}
