package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftbchunks.client.map.RenderMapImageTask;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.zendenex.nationsandwars.client.hud.WnHudOverlay;
import dev.zendenex.nationsandwars.network.WnClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * FTB Chunks tints each claimed chunk in the map image with the claimer
 * team's color. Override that tint per relation so allies and enemies stand
 * out (own and neutral claims keep the team's own shade).
 */
@Mixin(RenderMapImageTask.class)
public abstract class WnClaimTintMixin {

    /**
     * This replaces every Team.getProperty call in runMapTask, not just the color one, so other
     * properties must come back unchanged.
     */
    @Redirect(method = "runMapTask",
            at = @At(value = "INVOKE",
                    target = "Ldev/ftb/mods/ftbteams/api/Team;getProperty(Ldev/ftb/mods/ftbteams/api/property/TeamProperty;)Ljava/lang/Object;"))
    private Object wn$relationTint(Team team, TeamProperty<?> property) {
        Object color = team.getProperty(property);
        // Non-color properties, and a color that is not a Color4I, pass through as read.
        if (property != TeamProperties.COLOR || !(color instanceof Color4I)) return color;
        WnHudOverlay.Rel rel = WnHudOverlay.relOf(WnClientState.get(), team.getId());
        return switch (rel) {
            // Same green and red as the ally and enemy labels in the claim popup.
            case ALLY -> Color4I.rgb(0x8AC77D);
            case ENEMY -> Color4I.rgb(0xEF8A7D);
            case OWN, NEUTRAL -> color;   // keep the team's own tint
        };
    }
}
