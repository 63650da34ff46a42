package dev.zendenex.warringnations.mixin;

import dev.ftb.mods.ftbchunks.api.Protection;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.zendenex.warringnations.integration.ftb.WnFtbHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks {@link ClaimedChunkManagerImpl#shouldPreventInteraction} so WN can
 * force a deny or an allow before FTB Chunks' own protection check runs.
 */
@Mixin(ClaimedChunkManagerImpl.class)
public abstract class WarClaimProtectionMixin {

    @Inject(method = "shouldPreventInteraction", at = @At("HEAD"), cancellable = true)
    private void wn$allowWarInteraction(Entity entity, InteractionHand hand, BlockPos pos,
                                        Protection type, Entity sourceEntity,
                                        CallbackInfoReturnable<Boolean> cir) {
        // A village deny wins over a war allow.
        if (WnFtbHooks.villageDeniesInteraction(entity, pos)) {
            // Returning true prevents the interaction. The early return keeps a war allow from
            // overriding the village deny.
            cir.setReturnValue(true);
            return;
        }
        if (WnFtbHooks.allowsWarInteraction(entity, pos)) {
            // Returning false cancels FTB Chunks' check and permits the interaction. When neither
            // hook fires, FTB Chunks decides as usual.
            cir.setReturnValue(false);
        }
    }
}
