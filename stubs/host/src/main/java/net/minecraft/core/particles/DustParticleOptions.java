// Stand-in for Minecraft's DustParticleOptions (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.core.particles;

public class DustParticleOptions {
}
