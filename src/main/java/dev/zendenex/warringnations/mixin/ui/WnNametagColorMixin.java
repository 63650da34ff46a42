package dev.zendenex.warringnations.mixin.ui;

import dev.zendenex.warringnations.network.WnClientState;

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
 * Tints a player's overhead nametag in the nation's color when they're in the
 * same nation as the viewer, so teammates are easy to pick out in a crowd.
 * Everyone else keeps their unmodified nametag; allies are not tinted.
 *
 * Mixin target: {@link EntityRenderer} (base class of all entity renderers);
 * the Component argument of {@code renderNameTag} is replaced at HEAD so its
 * style is rewritten before the vanilla drawing logic consumes it.
 */
@Mixin(EntityRenderer.class)
public abstract class WnNametagColorMixin {

    /**
     * argsOnly swaps the Component parameter; the Entity parameter is only read.
     */
    @ModifyVariable(method = "renderNameTag", at = @At("HEAD"), argsOnly = true)
    private Component wn$colorTeammateNametag(Component name, Entity entity) {
        // Non-player entities keep their tag unchanged.
        if (!(entity instanceof AbstractClientPlayer ap)) return name;
        WnClientState st = WnClientState.get();
        UUID mine = st.ownNationId().orElse(null);
        // A viewer without a nation never tints anyone.
        if (mine == null) return name;
        Optional<WnClientState.NationEntry> their = st.nationOfPlayer(ap.getUUID());
        if (their.isEmpty()) return name;
        if (their.get().nationId().equals(mine)) {
            // Tints a copy rather than the passed component.
            MutableComponent copy = name.copy();
            // Style.EMPTY replaces the whole style, so only the color survives. The mask drops the
            // top byte: 0xFF3366CC becomes 0x3366CC.
            copy.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(their.get().color() & 0xFFFFFF)));
            return copy;
        }
        return name;
    }
}
