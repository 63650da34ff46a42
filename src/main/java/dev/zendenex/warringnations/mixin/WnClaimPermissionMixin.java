/*
 * Gates claim and unclaim on the requesting player's role through WnFtbHooks.canModifyClaim with
 * CLAIM_LAND or UNCLAIM_LAND. Both handlers run at the target's head in the same order. Requests
 * without a player pass through. Sources with permission level 2 pass through, with a warning
 * logged when the role check fails. Any other player whose role check fails gets a custom problem
 * in place of the original call.
 */
package dev.zendenex.warringnations.mixin;

import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.zendenex.warringnations.integration.ftb.WnFtbHooks;
import dev.zendenex.warringnations.nation.NationPermission;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enforces nation/town role permissions on claim/unclaim for player-issued
 * requests. Operators bypass the check, but a warning is logged when the
 * bypass was the only reason the action went through.
 */
@Mixin(ChunkTeamDataImpl.class)
public abstract class WnClaimPermissionMixin {

    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/ClaimProtection");

    @Shadow public abstract Team getTeam();

    @Inject(method = "claim", at = @At("HEAD"), cancellable = true)
    private void wn$requireClaimPermission(CommandSourceStack source, ChunkDimPos pos,
                                           boolean checkOrForceLoad,
                                           CallbackInfoReturnable<ClaimResult> cir) {
        ServerPlayer player = source.getPlayer();
        // Requests not issued by a player, such as from the console, skip the role check and reach
        // FTB Chunks unchanged.
        if (player == null) return;
        Team team = getTeam();
        // Level 2 is the vanilla operator command level; the role check below only decides whether
        // to log, never whether to block.
        if (source.hasPermission(2)) {
            // Operators are allowed through; warn if the role alone wouldn't allow it.
            if (!WnFtbHooks.canModifyClaim(player, team, NationPermission.CLAIM_LAND, pos)) {
                LOGGER.warn("{} ({}) claimed a chunk for team {} solely via the operator bypass (hasPermission(2)=true, role lacks CLAIM_LAND). If this player isn't actually a real server operator, check whether LuckPerms or another mod is granting vanilla op status.",
                    player.getName().getString(), player.getUUID(), team.getShortName());
            }
            return;
        }
        // Returning without a value lets the original claim proceed, so FTB Chunks' own limits and
        // checks still apply afterward.
        if (WnFtbHooks.canModifyClaim(player, team, NationPermission.CLAIM_LAND, pos)) return;
        // Setting the return value cancels the claim and reports a custom problem carrying this
        // message key.
        cir.setReturnValue(ClaimResult.customProblem("warringnations.msg.cmd.your_rank_lacks_permission_to_claim_land"));
    }

    /**
     * Mirrors the claim handler step for step with UNCLAIM_LAND; the extra async flag is taken
     * only to match the target signature.
     */
    @Inject(method = "unclaim", at = @At("HEAD"), cancellable = true)
    private void wn$requireUnclaimPermission(CommandSourceStack source, ChunkDimPos pos,
                                             boolean checkOrForceUnload, boolean async,
                                             CallbackInfoReturnable<ClaimResult> cir) {
        ServerPlayer player = source.getPlayer();
        if (player == null) return;
        Team team = getTeam();
        if (source.hasPermission(2)) {
            if (!WnFtbHooks.canModifyClaim(player, team, NationPermission.UNCLAIM_LAND, pos)) {
                LOGGER.warn("{} ({}) unclaimed a chunk for team {} solely via the operator bypass (hasPermission(2)=true, role lacks UNCLAIM_LAND). If this player isn't actually a real server operator, check whether LuckPerms or another mod is granting vanilla op status.",
                    player.getName().getString(), player.getUUID(), team.getShortName());
            }
            return;
        }
        if (WnFtbHooks.canModifyClaim(player, team, NationPermission.UNCLAIM_LAND, pos)) return;
        cir.setReturnValue(ClaimResult.customProblem("warringnations.msg.cmd.your_rank_lacks_permission_to_unclaim_la"));
    }
}
