/*
 * Forces allowExplosions to report true for a claimed chunk when WnFtbHooks.allowsWarExplosion
 * approves the chunk's position; otherwise the original check runs unchanged.
 */
package dev.zendenex.warringnations.mixin;

import dev.ftb.mods.ftbchunks.data.ClaimedChunkImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.zendenex.warringnations.integration.ftb.WnFtbHooks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Explosion analogue of {@link WarClaimProtectionMixin}: lets explosions
 * through in a claimed chunk when WN allows war explosions there.
 */
@Mixin(ClaimedChunkImpl.class)
public abstract class WarExplosionProtectionMixin {

    @Shadow @Final private ChunkDimPos pos;

    @Inject(method = "allowExplosions", at = @At("HEAD"), cancellable = true)
    private void wn$allowWarExplosion(CallbackInfoReturnable<Boolean> cir) {
        // Only a true result is forced; when the hook returns false nothing is set and FTB Chunks'
        // own check decides.
        if (WnFtbHooks.allowsWarExplosion(pos)) {
            cir.setReturnValue(true);
        }
    }
}
