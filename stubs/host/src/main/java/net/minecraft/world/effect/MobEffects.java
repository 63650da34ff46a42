// Stand-in for Minecraft's MobEffects (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect GLOWING = new MobEffect("minecraft:glowing");

    private MobEffects() {
    }
}
