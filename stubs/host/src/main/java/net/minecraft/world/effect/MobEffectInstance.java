// Stand-in for Minecraft's MobEffectInstance (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.effect;

/** An effect on an entity for a number of ticks. */
public class MobEffectInstance {
    private final MobEffect effect;
    private final int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier,
                             boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }
}
