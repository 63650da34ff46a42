package dev.zendenex.warringnations.client.render;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * The client reader for the bundled premade banner catalogue. The {@code assets/
 * warringnations/textures/gui/banner/premade/} folder holds a set of {@code .png} image
 * sheets, each paired with a TexturePacker JSON atlas that locates the sprites in it.
 *
 * <p>This reader parses every {@code .json} atlas, reads each sprite out of its sibling
 * {@code .png}, and yields a {@link Design} per frame - {@code (sheet, sprite, name,
 * pixels)}. The pixels are 16x32 row-major ARGB ints.
 *
 * <p>Only exact {@code 16x32} frames are kept (the flag shape); other sprites are skipped
 * by size. The catalogue is built once and cached.
 */
public final class WnPremadeBanners {
    private WnPremadeBanners() {} // stateless loader

    // -- Data model --------------------------------------------------------------------------------------

    /**
     * One premade flag design.
     *
     * @param sheet      source sheet file stem (no extension) - a stable grouping key
     * @param spriteName original sprite name from the TexturePacker JSON atlas
     * @param displayName sprite name without a trailing {@code .png}
     * @param pixels     {@code 16x32} row-major ARGB ints
     */
    public record Design(String sheet, String spriteName, String displayName, int[] pixels) {}

    // -- Loading -----------------------------------------------------------------------------------------

    /** The sheet file stems - each has a {@code .png} plus a same-named {@code .json} atlas. */
    private static final String[] SHEET_KEYS = {
            "banners1", "banners2", "realcountries", "realcountries2", "simpleflags"
    };

    /** Built lazily on first request and cached for the session. */
    private static List<Design> cache;

    /**
     * Every premade design across all sheets, in sheet-then-atlas order. Sheets that
     * cannot be loaded are left out; the result is never null.
     */
    public static synchronized List<Design> all() {
        // Synchronized, so concurrent first calls load the catalogue once; every caller gets the
        // same list instance.
        if (cache == null) {
            cache = load();
        }
        return cache;
    }

    private static List<Design> load() {
        List<Design> out = new ArrayList<>();
        for (String sheet : SHEET_KEYS) {
            try {
                // loadSheet builds its own list and returns it whole, so a sheet that fails midway
                // adds none of its frames.
                out.addAll(loadSheet(sheet));
            } catch (Exception ignored) {
                // A sheet failing to parse must not take the others down with it.
            }
        }
        return out;
    }

    /** Parses one sheet's atlas and crops every {@code 16x32} frame out of its image. */
    private static List<Design> loadSheet(String sheet) throws Exception {
        ResourceLocation jsonLoc = ResourceLocation.fromNamespaceAndPath(
                "warringnations", "textures/gui/banner/premade/" + sheet + ".json");
        ResourceLocation imgLoc = ResourceLocation.fromNamespaceAndPath(
                "warringnations", "textures/gui/banner/premade/" + sheet + ".png");

        // The atlas is read before the image is opened, so a missing or broken JSON never leaves a
        // NativeImage to close.
        JsonObject atlas = readJson(jsonLoc);
        JsonObject frames = atlas.getAsJsonObject("frames");

        // From here on the image is closed in finally, even if a frame entry is malformed or lies
        // outside the image.
        NativeImage image = readImage(imgLoc);
        try {
            List<Design> out = new ArrayList<>();
            for (Map.Entry<String, ?> entry : frames.entrySet()) {
                // Gson's entrySet yields JsonElement values, and the wildcard type needs this
                // cast.
                JsonObject wrapper = ((JsonElement) entry.getValue()).getAsJsonObject();
                JsonObject frame = wrapper.getAsJsonObject("frame");
                // A missing x, y, w or h makes get return null and this throws, dropping the whole
                // sheet through load's catch.
                int x = frame.get("x").getAsInt();
                int y = frame.get("y").getAsInt();
                int w = frame.get("w").getAsInt();
                int h = frame.get("h").getAsInt();
                // Size is the only filter; a 16x32 frame whose rectangle falls outside the image
                // makes getPixelRGBA throw.
                if (w != 16 || h != 32) {
                    continue; // only the vertical 16x32 flags
                }
                int[] pixels = new int[w * h];
                for (int row = 0; row < h; row++) {
                    for (int col = 0; col < w; col++) {
                        // NativeImage pixels are ABGR; convert to ARGB.
                        pixels[row * w + col] = WnBannerRenderer.fromNativeImageFormat(
                                image.getPixelRGBA(x + col, y + row));
                    }
                }
                String sprite = entry.getKey();
                // Strips only a trailing ".png": "eagle.png" becomes "eagle", and other names stay
                // as they are.
                String display = sprite.endsWith(".png") ? sprite.substring(0, sprite.length() - 4) : sprite;
                out.add(new Design(sheet, sprite, display, pixels));
            }
            return out;
        } finally {
            image.close();
        }
    }

    private static JsonObject readJson(ResourceLocation loc) throws Exception {
        // orElseThrow turns a missing resource into an exception, which load then swallows for
        // that sheet.
        Resource resource = Minecraft.getInstance().getResourceManager().getResource(loc)
                .orElseThrow();
        try (InputStream stream = resource.open()) {
            return JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        }
    }

    private static NativeImage readImage(ResourceLocation loc) throws Exception {
        Resource resource = Minecraft.getInstance().getResourceManager().getResource(loc)
                .orElseThrow();
        try (InputStream stream = resource.open()) {
            return NativeImage.read(stream);
        }
    }
}
