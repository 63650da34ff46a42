/*
 * Lets a piston move past FTB Chunks' claim protection when WnFtbHooks.allowsWarPiston approves it
 * for the given level, piston position and resolved structure.
 */
package dev.zendenex.warringnations.mixin;

import dev.ftb.mods.ftbchunks.util.PistonHelper;
import dev.zendenex.warringnations.integration.ftb.WnFtbHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Piston analogue of {@link WarClaimProtectionMixin}. Returning {@code false}
 * from {@code PistonHelper.shouldPreventPistonMovement} lets the piston move
 * when WN allows it for war.
 */
@Mixin(PistonHelper.class)
public abstract class WarPistonProtectionMixin {

    /**
     * The handler is static because the target method is static, and a mixin injector must match
     * that.
     */
    @Inject(method = "shouldPreventPistonMovement", at = @At("HEAD"), cancellable = true)
    private static void wn$allowWarPiston(Level level, BlockPos pistonPos,
                                          PistonStructureResolver resolver,
                                          CallbackInfoReturnable<Boolean> cir) {
        // When the hook declines, no value is set and FTB Chunks runs its normal prevention check.
        if (WnFtbHooks.allowsWarPiston(level, pistonPos, resolver)) {
            cir.setReturnValue(false);
        }
    }
}
