// Stand-in for Minecraft's BlockBehaviour (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.MapColor;

/** A block's settings and its default state. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** Block settings: hardness and map colour. */
    public static class Properties {
        private float strength;
        private MapColor mapColor;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float strength) {
            this.strength = strength;
            return this;
        }

        public Properties mapColor(MapColor mapColor) {
            this.mapColor = mapColor;
            return this;
        }
    }
}
