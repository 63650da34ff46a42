/*
 * Rewrites the name argument before EntityRenderer draws a nametag. Players in the viewer's own
 * nation get that nation's color; all other entities and players keep their name as passed in.
 */
package dev.zendenex.nationsandwars.mixin.ui;

import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Tints the nametags of your nation's members with the nation's color — a quick teammate
 * indicator on the battlefield.
 */
@Mixin(EntityRenderer.class)
public abstract class WnNametagColorMixin {

    /**
     * HEAD with argsOnly swaps the `name` parameter itself, so the rest of renderNameTag draws the
     * returned component.
     */
    @ModifyVariable(method = "renderNameTag",
            at = @At("HEAD"), argsOnly = true)
    private Component wn$colorTeammateNametag(Component name, Entity entity) {
        if (!(entity instanceof AbstractClientPlayer player)) return name;
        WnClientState state = WnClientState.get();
        UUID own = state.ownNationId().orElse(null);
        // A viewer with no nation colors nobody.
        if (own == null) return name;

        Optional<WnClientState.NationEntry> theirNation = state.nationOfPlayer(player.getUUID());
        // A player with no nation, or one in another nation, keeps the plain name.
        if (theirNation.isEmpty() || !theirNation.get().nationId().equals(own)) return name;

        // Copying leaves the caller's component untouched. setStyle then replaces the top-level
        // style with one holding only the color.
        MutableComponent colored = name.copy();
        // The mask keeps the low 24 RGB bits and drops the top byte. For example, 0xFF3366CC
        // becomes 0x3366CC.
        colored.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(theirNation.get().color() & 0xFFFFFF)));
        return colored;
    }
}
