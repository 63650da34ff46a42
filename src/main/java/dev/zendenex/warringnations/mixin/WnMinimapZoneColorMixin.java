/*
 * Replaces the team name on the minimap zone info with a name colored by the team's relation to
 * the player, looked up in WnClientState. Teams that are not known nations keep their usual
 * colored name.
 */
package dev.zendenex.warringnations.mixin;

import dev.ftb.mods.ftbchunks.client.minimap.components.ZoneInfoComponent;
import dev.ftb.mods.ftbteams.api.Team;
import dev.zendenex.warringnations.client.hud.WnHudOverlay;
import dev.zendenex.warringnations.network.WnClientState;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Colors nation names on the minimap zone info by their relation to the player.
 */
@Mixin(ZoneInfoComponent.class)
public abstract class WnMinimapZoneColorMixin {
    /**
     * The redirect swaps out every getColoredName call inside render, so each use of it there goes
     * through this method.
     */
    @Redirect(
        method = "render",
        at = @At(
            value = "INVOKE",
            target = "Ldev/ftb/mods/ftbteams/api/Team;getColoredName()Lnet/minecraft/network/chat/Component;"
        )
    )
    private Component wn$relationColoredName(Team team) {
        WnClientState state = WnClientState.get();
        if (state.nationById(team.getId()).isEmpty()) {
            return team.getColoredName();
        }
        WnHudOverlay.Rel rel = WnHudOverlay.relOf(state, team.getId());
        int color = switch (rel) {
            case OWN -> 0xFF84B1F0;
            case ALLY -> 0xFF8AC77D;
            case ENEMY -> 0xFFEF8A7D;
            case NEUTRAL -> 0xFF94A0B0;
        };
        MutableComponent tinted = team.getName().copy();
        // The mask drops the top byte because fromRgb takes a 24-bit color: 0xFF8AC77D becomes
        // 0x8AC77D.
        tinted.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(color & 0xFFFFFF)));
        return tinted;
    }
}
