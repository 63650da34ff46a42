/*
 * Hands each claimed-chunk update to ClaimSyncBatcher instead of broadcasting it. The chunk, its
 * position and its owning team data are queued, and the original sendUpdateToAll call is
 * cancelled, so sending is left to the batcher.
 */
package dev.zendenex.warringnations.mixin;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.zendenex.warringnations.integration.ftb.ClaimSyncBatcher;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts {@link ClaimedChunkImpl#sendUpdateToAll()} and hands the chunk
 * to {@link ClaimSyncBatcher} instead of sending the update right away.
 */
@Mixin(ClaimedChunkImpl.class)
public abstract class ClaimSyncBatchMixin {

    @Shadow @Final private ChunkDimPos pos;
    @Shadow private ChunkTeamDataImpl teamData;

    @Inject(method = "sendUpdateToAll", at = @At("HEAD"), cancellable = true)
    private void wn$batchSync(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a ClaimedChunk at
        // compile time; at run time this is the ClaimedChunkImpl instance.
        ClaimSyncBatcher.queue(pos, teamData, (ClaimedChunk) (Object) this);
        // Cancelling at HEAD skips the original body; without it the update would also go out
        // immediately.
        ci.cancel();
    }
}
