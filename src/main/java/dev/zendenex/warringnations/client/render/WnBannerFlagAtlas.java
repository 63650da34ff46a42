package dev.zendenex.warringnations.client.render;

/**
 * Remaps a 16x32 banner design onto the 64x64 texture layout of the vanilla banner flag:
 * the front face at ({@link #FLAG_U}, {@link #FLAG_V}), a back copy at ({@link #BACK_U},
 * {@link #FLAG_V}), 1-px side rims, and the top and bottom strips in row 0.
 */
public final class WnBannerFlagAtlas {
    private WnBannerFlagAtlas() {} // utility class

    public static final int ATLAS_SIZE = 64;
    public static final int FLAG_U = 1;
    public static final int FLAG_V = 1;
    public static final int FLAG_W = 20;
    public static final int FLAG_H = 40;
    /** Back copy position: directly right of the front face and its 1-px rim. */
    public static final int BACK_U = 22;
    /** Top design rows skipped when painting; the flag shows rows 2..31. */
    public static final int POLE_ROWS = 2;
    public static final int DESIGN_ROWS = 30;

    /**
     * Remaps a 16x32 design into the flag atlas (64x64 int array).
     * Returns null for a null design or one that is not 16x32 pixels.
     */
    public static int[] toFlagAtlas(int[] design) {
        if (design == null || design.length != 16 * 32) {
            return null;
        }
        int[] atlas = new int[ATLAS_SIZE * ATLAS_SIZE]; // transparent outside the flag

        // Nearest-neighbour resize of rows 2..31 (16 wide) to the 20x40 face, front and back.
        for (int y = 0; y < FLAG_H; y++) {
            // Maps the 40 face rows onto design rows 2..31: y = 0 reads row 2 and y = 39 reads 2 +
            // 1170 / 40 = 31.
            int srcY = POLE_ROWS + y * DESIGN_ROWS / FLAG_H;
            int destRow = (FLAG_V + y) * ATLAS_SIZE;
            int srcRow = srcY * 16;
            for (int x = 0; x < FLAG_W; x++) {
                // Columns scale from 16 to 20, so x = 19 reads column 19 * 16 / 20 = 15 and some
                // source columns appear twice.
                int color = design[srcRow + x * 16 / FLAG_W];
                atlas[destRow + FLAG_U + x] = color;
                atlas[destRow + BACK_U + x] = color;
            }
        }

        // Side rims repeat the front's outermost columns.
        for (int y = 0; y < FLAG_H; y++) {
            int row = (FLAG_V + y) * ATLAS_SIZE;
            // Runs after both faces are painted and reads only the front; the rims sit at u = 0
            // and u = 21, leaving the back from u = 22 untouched.
            atlas[row] = atlas[row + FLAG_U];
            atlas[row + FLAG_U + FLAG_W] = atlas[row + FLAG_U + FLAG_W - 1];
        }

        // Top strip from the first front row, bottom strip from the last front row.
        for (int x = 0; x < FLAG_W; x++) {
            // In row 0, u 1..20 take the top strip and u 21..40 the bottom strip.
            atlas[FLAG_U + x] = atlas[FLAG_V * ATLAS_SIZE + FLAG_U + x];
            atlas[FLAG_U + FLAG_W + x] = atlas[(FLAG_V + FLAG_H - 1) * ATLAS_SIZE + FLAG_U + x];
        }
        return atlas;
    }
}
