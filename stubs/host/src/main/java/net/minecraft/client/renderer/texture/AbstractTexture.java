// Stand-in for Minecraft's AbstractTexture (the host, not shipped with the mod): a texture that can be released.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
