package dev.zendenex.warringnations.mixin;

import dev.ftb.mods.ftbteams.data.FTBTUtils;
import dev.zendenex.warringnations.integration.ftb.WnFtbHooks;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gates FTBTeams' {@code ftbteams.party.invite} command on WN's role matrix
 * via {@link FTBTUtils#canPlayerUseCommand(ServerPlayer, String)}. A present
 * decision short-circuits FTBT; an empty one falls through.
 */
@Mixin(FTBTUtils.class)
public abstract class WnInvitePermissionMixin {
    @Inject(method = "canPlayerUseCommand", at = @At("HEAD"), cancellable = true)
    private static void wn$overrideInvitePermission(
        ServerPlayer sender, String cmd,
        CallbackInfoReturnable<Boolean> cir
    ) {
        // All other commands are left to FTBTeams unchanged.
        if (!"ftbteams.party.invite".equals(cmd)) return;
        // An empty result leaves cir untouched, so FTBTeams decides. A present true or false
        // replaces its answer.
        WnFtbHooks.canInvite(sender).ifPresent(cir::setReturnValue);
    }
}
