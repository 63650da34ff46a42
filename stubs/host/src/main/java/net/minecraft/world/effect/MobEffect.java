// Stand-in for Minecraft's MobEffect (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.effect;

public class MobEffect {
    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
