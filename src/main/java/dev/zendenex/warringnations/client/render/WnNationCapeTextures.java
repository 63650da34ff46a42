package dev.zendenex.warringnations.client.render;

import dev.zendenex.warringnations.network.WnClientState;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Composes a nation's synced 16x32 banner design into a 64x32 cape sheet: a 10x16
 * front face plus a horizontally mirrored back copy, with the edge rims and the
 * top/bottom strips filled from the design.
 */
public final class WnNationCapeTextures {
    private WnNationCapeTextures() {} // stateless utility

    // -- Fields ------------------------------------------------------------------------------------------

    public static final int CAPE_TEXTURE_WIDTH = 64;
    public static final int CAPE_TEXTURE_HEIGHT = 32;
    public static final int CAPE_FACE_WIDTH = 10;
    public static final int CAPE_FACE_HEIGHT = 16;

    // Sheet origins from the vanilla cape layout: the front face at (1, 1) and the back
    // face at (12, 1); row 0 holds the top and bottom strips
    private static final int OUTER_X = 1;
    private static final int INNER_X = 12;
    private static final int FACE_Y = 1;

    // -- Texture cache -----------------------------------------------------------------------------------

    private record Cached(ResourceLocation id, int contentHash) {}

    /** uuid -> composed sheet, re-uploaded only when the synced design changes. */
    private static final Map<UUID, Cached> CACHE = new ConcurrentHashMap<>();

    // -- Capes -------------------------------------------------------------------------------------------

    /**
     * Builds (or reuses, while the design is unchanged) the cape texture for a nation.
     * Returns null when there is no usable banner design.
     */
    public static ResourceLocation capeTextureFor(WnClientState.NationEntry nation) {
        if (nation == null) {
            return null;
        }
        int[] design = nation.customBanner();
        if (design == null || design.length != 16 * 32) {
            return null;
        }
        int contentHash = Arrays.hashCode(design);
        // Keyed by UUID here, while textureFor is keyed by "cape_" plus the id; that keeps cape
        // sheets apart from flag textures in the shared renderer cache.
        Cached cached = CACHE.get(nation.nationId());
        if (cached != null && cached.contentHash() == contentHash) {
            return cached.id();
        }
        // textureFor checks its own hash as well; this local check skips composing the sheet when
        // nothing changed.
        ResourceLocation id = WnBannerRenderer.textureFor("cape_" + nation.nationId(),
                composeCapeSheet(design), CAPE_TEXTURE_WIDTH, CAPE_TEXTURE_HEIGHT);
        CACHE.put(nation.nationId(), new Cached(id, contentHash));
        return id;
    }

    // -- Composition -------------------------------------------------------------------------------------

    /**
     * The actual sheet composition (package-private for tests): front = nearest-neighbor
     * resize of the 16x32 design to 10x16; back = the same pixels mirrored horizontally.
     * The left/right rims repeat the front's edge columns, and both strips in row 0
     * take the first face row.
     */
    static int[] composeCapeSheet(int[] design) {
        int[] sheet = new int[CAPE_TEXTURE_WIDTH * CAPE_TEXTURE_HEIGHT];
        int designPx = 16, blockH = 32;
        for (int y = 0; y < CAPE_FACE_HEIGHT; y++) {
            // Halves the 32 design rows: y = 15 reads row 30, so odd design rows are never shown.
            // Unlike the flag, no top rows are skipped.
            int srcY = y * blockH / CAPE_FACE_HEIGHT;
            for (int x = 0; x < CAPE_FACE_WIDTH; x++) {
                // Scales 16 columns to 10: x = 9 reads column 14.
                int srcX = x * designPx / CAPE_FACE_WIDTH;
                int color = design[srcY * designPx + srcX];
                int sy = FACE_Y + y;
                sheet[sy * CAPE_TEXTURE_WIDTH + OUTER_X + x] = color;                   // front
                // x = 0 lands at column 21 and x = 9 at column 12, so the back runs right to left.
                sheet[sy * CAPE_TEXTURE_WIDTH + INNER_X + (CAPE_FACE_WIDTH - 1 - x)] = color; // back mirror
                // rims: left/right edges, plus both strips in row 0
                if (x == 0) {
                    // The left rim is at column 0 and the right rim at column 11, each copying the
                    // front's edge pixel of that row.
                    sheet[sy * CAPE_TEXTURE_WIDTH + OUTER_X - 1] = color;
                }
                if (x == CAPE_FACE_WIDTH - 1) {
                    sheet[sy * CAPE_TEXTURE_WIDTH + OUTER_X + CAPE_FACE_WIDTH] = color;
                }
                if (y == 0) {
                    // The top strip at columns 1..10 and the bottom strip at 11..20 both take face
                    // row 0.
                    sheet[OUTER_X + x] = color;
                    sheet[OUTER_X + CAPE_FACE_WIDTH + x] = color;
                }
            }
        }
        return sheet;
    }
}
