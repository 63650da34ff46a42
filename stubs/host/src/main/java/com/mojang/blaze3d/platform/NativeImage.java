// Stand-in for Mojang's blaze3d NativeImage (the host, not shipped with the mod): an in-memory image whose pixels
// are ABGR ints, read from and written to PNG (through javax.imageio).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {

    public enum Format { RGBA }

    private final int width;
    private final int height;
    private final int[] pixels; // ABGR

    /**
     * Format and useCalloc are ignored; pixels sit in a Java int array rather than the native
     * memory Mojang's NativeImage allocates, so close frees nothing here.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage source = ImageIO.read(stream);
        if (source == null) throw new IOException("Not a readable image");
        NativeImage image = new NativeImage(Format.RGBA, source.getWidth(), source.getHeight(), false);
        for (int y = 0; y < image.height; y++) {
            for (int x = 0; x < image.width; x++) {
                image.setPixelRGBA(x, y, swapRedBlue(source.getRGB(x, y)));
            }
        }
        return image;
    }

    public void writeToFile(Path path) throws IOException {
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out.setRGB(x, y, swapRedBlue(getPixelRGBA(x, y)));
            }
        }
        if (!ImageIO.write(out, "png", path.toFile())) throw new IOException("No PNG writer");
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /**
     * Unlike Mojang's class, this has no bounds check; an x past the width reads a pixel of the
     * next row.
     */
    public int getPixelRGBA(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    @Override
    public void close() {
    }

    /** ARGB <-> ABGR. */
    private static int swapRedBlue(int color) {
        return (color & 0xFF00FF00) | ((color >> 16) & 0xFF) | ((color & 0xFF) << 16);
    }
}
