/*
 * Brackets FTB Chunks' explosionDetonate with an explosion context. The level and explosion are
 * passed to WnFtbHooks.beginExplosion at the method's head, and WnFtbHooks.endExplosion is called
 * when it returns. Hook methods reached during that call can therefore see which explosion is
 * being processed.
 */
package dev.zendenex.warringnations.mixin;

import dev.ftb.mods.ftbchunks.FTBChunks;
import dev.zendenex.warringnations.integration.ftb.WnFtbHooks;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records the current explosion via {@link WnFtbHooks#beginExplosion(Level, Explosion)}
 * for the duration of {@code FTBChunks#explosionDetonate}, and clears it again
 * with {@link WnFtbHooks#endExplosion()} when the method returns.
 */
@Mixin(FTBChunks.class)
public abstract class WnExplosionContextMixin {

    @Inject(method = "explosionDetonate", at = @At("HEAD"))
    private void wn$beginExplosion(Level level, Explosion explosion,
                                   List<Entity> entitiesToDamage,
                                   CallbackInfo ci) {
        WnFtbHooks.beginExplosion(level, explosion);
    }

    /**
     * A RETURN injection covers normal returns only; if explosionDetonate throws, endExplosion is
     * not reached.
     */
    @Inject(method = "explosionDetonate", at = @At("RETURN"))
    private void wn$endExplosion(Level level, Explosion explosion,
                                 List<Entity> entitiesToDamage,
                                 CallbackInfo ci) {
        WnFtbHooks.endExplosion();
    }
}
