package dev.zendenex.warringnations.mixin;

import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.zendenex.warringnations.integration.ftb.WarCaptureGate;
import dev.zendenex.warringnations.integration.ftb.WnFtbHooks;
import dev.zendenex.warringnations.integration.ftb.WnTeamMeta;

import java.util.OptionalInt;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies WN's claim caps and dimension exclusions to FTB Chunks team data.
 */
@Mixin(ChunkTeamDataImpl.class)
public abstract class ChunkTeamDataLimitMixin {

    @Shadow public abstract Team getTeam();

    /**
     * Overrides the team's chunk cap with the one from {@link WnFtbHooks#claimCapFor},
     * if it supplies one.
     */
    @Inject(method = "getMaxClaimChunks", at = @At("HEAD"), cancellable = true)
    private void wn$overrideClaimCap(CallbackInfoReturnable<Integer> cir) {
        // While a war capture is in progress the cap is lifted entirely.
        if (WarCaptureGate.isActive()) {
            // Integer.MAX_VALUE keeps any claim count under the cap during a capture. Returning
            // here skips the hook cap, so a capture always outranks it.
            cir.setReturnValue(Integer.MAX_VALUE);
            return;
        }
        OptionalInt cap = WnFtbHooks.claimCapFor(getTeam());
        // An empty OptionalInt leaves the return value untouched, so FTB Chunks computes its own
        // cap.
        if (cap.isPresent()) cir.setReturnValue(cap.getAsInt());
    }

    /**
     * Setting a result at HEAD cancels the claim before FTB Chunks' own checks. This also applies
     * to checkOnly calls, so a preview reports the dimension as forbidden too.
     */
    @Inject(method = "claim", at = @At("HEAD"), cancellable = true)
    private void wn$blockExcludedDimensions(CommandSourceStack source, ChunkDimPos pos,
                                            boolean checkOnly,
                                            CallbackInfoReturnable<ClaimResult> cir) {
        // The dimension is matched by its full "namespace:path" id string.
        String dim = pos.dimension().location().toString();
        if (WnFtbHooks.isDimensionExcluded(dim)) {
            cir.setReturnValue(ClaimResult.StandardProblem.DIMENSION_FORBIDDEN);
        }
    }

    /**
     * When a player team without a nation runs out of claims, tells the player
     * how to create or join a nation.
     */
    @Inject(method = "claim", at = @At("RETURN"))
    private void wn$soloClaimCapMessage(CommandSourceStack source, ChunkDimPos pos,
                                        boolean checkOnly,
                                        CallbackInfoReturnable<ClaimResult> cir) {
        // Check-only probes are skipped so a preview never sends the message.
        if (checkOnly) return;
        ClaimResult r = cir.getReturnValue();
        // Only the out-of-claims result is handled. Any other failure or success passes without a
        // message.
        if (r != ClaimResult.StandardProblem.NOT_ENOUGH_POWER) return;
        Team team = getTeam();
        if (WnTeamMeta.isNation(team)) return;
        if (!team.isPlayerTeam()) return;
        ServerPlayer player = source.getPlayer();
        // Console and command-block sources have no player to tell.
        if (player == null) return;
        // When no cap is supplied, the message shows 1 as the limit.
        player.sendSystemMessage(Component.literal(
                "[WN] You've reached the "
                        + WnFtbHooks.claimCapFor(team).orElse(1)
                        + "-claim limit for players without a nation. Create one with "
                        + "/nation create <name>, or open your team menu to browse and join one."));
    }
}
