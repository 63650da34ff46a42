// Stand-in for Minecraft's ParticleOptions (the host, not shipped with the mod): the type of the particles the client adds.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
