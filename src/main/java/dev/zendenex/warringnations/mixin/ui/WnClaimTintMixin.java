package dev.zendenex.warringnations.mixin.ui;

import dev.ftb.mods.ftbchunks.client.map.RenderMapImageTask;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.zendenex.warringnations.client.hud.WnHudOverlay;
import dev.zendenex.warringnations.network.WnClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Rewrites the team color FTB Chunks reads when rendering the map, so
 * claimed ground renders by diplomatic relation: allies and enemies get a
 * fixed tint, while own and neutral claims keep the team's own color.
 */
@Mixin(RenderMapImageTask.class)
public abstract class WnClaimTintMixin {

    /**
     * Every getProperty call in runMapTask lands here, so reads of any other property must return
     * exactly what the team holds.
     */
    @Redirect(method = "runMapTask", at = @At(value = "INVOKE", target = "Ldev/ftb/mods/ftbteams/api/Team;getProperty(Ldev/ftb/mods/ftbteams/api/property/TeamProperty;)Ljava/lang/Object;"))
    private Object wn$relationTint(Team team, TeamProperty<?> property) {
        Object real = team.getProperty(property);
        // Values that are not Color4I pass through untouched, so the caller's cast on the result
        // stays valid.
        if (property != TeamProperties.COLOR || !(real instanceof Color4I)) return real; // other reads pass through
        // The relation is looked up again on each color read.
        return switch (WnHudOverlay.relOf(WnClientState.get(), team.getId())) {
            case OWN, NEUTRAL -> real;                 // keep the team's own color
            case ALLY -> Color4I.rgb(0x8AC77D);        // green
            case ENEMY -> Color4I.rgb(0xEF8A7D);       // red
        };
    }
}
