package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Widget;

import java.util.List;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reword the stock name prompt for a nation-party mod: FTB Teams pre-fills
 * the create box's ghost text with the player's name + "'s Team".
 */
@Mixin(targets = "dev.ftb.mods.ftbteams.client.gui.CreatePartyScreen$SettingsPanel")
public abstract class WnCreatePartyGhostTextMixin {

    /**
     * Runs at TAIL, once the panel's widgets exist, so the text box is there to edit.
     */
    @Inject(method = "addWidgets", at = @At("TAIL"))
    private void wn$rewordNameGhostText(CallbackInfo ci) {
        for (Widget widget : (List<Widget>) (List) ((Panel) (Object) this).getWidgets()) {
            // The box is found by its text suffix, not by identity; ghost text that does not end
            // in "'s Team" is left alone.
            if (widget instanceof TextBox box && box.ghostText != null
                    && box.ghostText.endsWith("'s Team")) {
                box.ghostText = Minecraft.getInstance().getUser().getName() + "'s Nation";
            }
        }
    }
}
