package dev.zendenex.warringnations.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-side renderer for nation banner textures.
 *
 * <p>Converts {@code int[]} banner data into a Minecraft {@link ResourceLocation} via a
 * {@link DynamicTexture} that is registered once and reused until the design changes.
 */
public final class WnBannerRenderer {

    private WnBannerRenderer() {} // stateless utility class

    // ── Texture cache ─────────────────────────────────────────────────────────────────────────

    /** Immutable cache entry: the GPU resource handle + a content hash for change detection. */
    private record Cached(ResourceLocation id, DynamicTexture texture, int contentHash) {}

    /**
     * Texture cache keyed by owner (nation UUID, or another string key from
     * {@link #textureFor(String, int[], int, int)}). Invalidated automatically when the
     * design changes (content-hash mismatch).
     */
    private static final Map<String, Cached> CACHE = new ConcurrentHashMap<>();

    // ── Public API ────────────────────────────────────────────────────────────────────────────

    /**
     * Returns (or creates) a {@link ResourceLocation} that holds the nation's banner pattern
     * as a {@code width x height} RGBA texture. The dynamic texture is created lazily and cached;
     * it is reused across renders and only recreated when {@code pixels} changes.
     *
     * @param nationId UUID of the owning nation - used as the cache key
     * @param pixels   row-major ARGB ints ({@code width x height}, top-to-bottom)
     * @param width    texture width
     * @param height   texture height
     * @return {@link ResourceLocation} pointing to a live {@link DynamicTexture}
     */
    public static ResourceLocation textureFor(UUID nationId, int[] pixels, int width, int height) {
        // UUID and string keys share one cache, so a UUID's string form and the same string select
        // the same entry.
        return textureFor(nationId.toString(), pixels, width, height);
    }

    /**
     * As {@link #textureFor(UUID, int[], int, int)}, but with a string cache key - for owners that
     * are not a nation UUID.
     *
     * <p>The key is sanitized into the resource path before registration -
     * {@link ResourceLocation} only accepts {@code [a-z0-9/._-]}.
     */
    public static ResourceLocation textureFor(String key, int[] pixels, int width, int height) {
        // A content hash short-circuits recompute when the design is unchanged - without it
        // every re-render would re-upload the whole texture.
        int hash = Arrays.hashCode(pixels);
        // Reuse is decided by the key plus the content hash alone; any hash change rebuilds and
        // re-registers the texture.
        Cached existing = CACHE.get(key);
        if (existing != null && existing.contentHash() == hash) {
            return existing.id();
        }

        // pixels must hold at least width * height entries in row-major order, or the loop below
        // throws.
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setPixelRGBA(x, y, toNativeImageFormat(pixels[y * width + x]));
            }
        }

        DynamicTexture dynamic = new DynamicTexture(image);
        // The path is derived from the key alone, so the same key always re-registers under the
        // same id, replacing the earlier texture.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("warringnations",
                "dynamic/banner_" + sanitizeForPath(key));
        // Registering the new texture first and closing the old one after keeps the id from ever
        // pointing at a closed texture.
        Minecraft.getInstance().getTextureManager().register(id, dynamic);
        if (existing != null) {
            existing.texture().close(); // free the GPU upload before its replacement takes over
        }
        CACHE.put(key, new Cached(id, dynamic, hash));
        return id;
    }

    /** Lowercases and keeps {@code [a-z0-9/._-]}; every other char (spaces etc.) becomes {@code _}. */
    private static String sanitizeForPath(String raw) {
        StringBuilder sb = new StringBuilder(raw.length());
        // Lowercasing with Locale.ROOT keeps the result independent of the user's locale; e.g.
        // "Cape_AB 1" becomes "cape_ab_1".
        for (char c : raw.toLowerCase(Locale.ROOT).toCharArray()) {
            sb.append((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                ? c : (c == '/' || c == '.' || c == '_' || c == '-') ? c : '_');
        }
        return sb.toString(); // a stable, valid namespaced path segment
    }

    /**
     * Returns a {@link ResourceLocation} for a plain solid white texture, created once.
     */
    public static ResourceLocation blank(int width, int height) {
        // Created once: later calls return the first texture whatever width and height they pass.
        if (blankId != null) {
            return blankId;
        }
        // Create a fully opaque white width x height texture.
        NativeImage image = new NativeImage(NativeImage.Format.RGBA, width, height, false);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setPixelRGBA(x, y, toNativeImageFormat(0xFFFFFFFF));
            }
        }
        blankTexture = new DynamicTexture(image);
        blankId = ResourceLocation.fromNamespaceAndPath("warringnations", "dynamic/banner_blank");
        Minecraft.getInstance().getTextureManager().register(blankId, blankTexture);
        return blankId;
    }

    private static ResourceLocation   blankId;      // lazy init
    private static DynamicTexture     blankTexture; // the texture behind blankId

    // ── Format conversion ────────────────────────────────────────────────────────────────────

    /**
     * Converts an ARGB int to NativeImage's ABGR order (swaps red and blue).
     */
    public static int toNativeImageFormat(int argb) {
        // Example: 0xFF112233 (A=FF, R=11, G=22, B=33) becomes 0xFF332211. Unsigned shifts plus
        // masks keep the alpha byte from sign-extending.
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >>> 16) & 0xFF;
        int g = (argb >>>  8) & 0xFF;
        int b =  argb         & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r; // ABGR
    }

    /**
     * Converts an int in NativeImage's ABGR order back to ARGB (swaps red and blue).
     */
    public static int fromNativeImageFormat(int abgr) {
        // The exact inverse of toNativeImageFormat, so converting there and back returns the
        // original int.
        int a = (abgr >>> 24) & 0xFF;
        int b = (abgr >>> 16) & 0xFF;
        int g = (abgr >>>  8) & 0xFF;
        int r =  abgr         & 0xFF;
        return (a << 24) | (r << 16) | (g << 8) | b; // ARGB
    }
}
