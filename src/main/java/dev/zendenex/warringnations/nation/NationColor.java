package dev.zendenex.warringnations.nation;

/**
 * A nation's chosen color as a packed {@code 0xAARRGGBB} int – the alpha byte is set to
 * {@code 0xFF} by every factory here.
 *
 * <p>Appearance-only: a per-nation identifier color so two nations rendered side-by-side
 * don't collapse to a single look.
 */
public record NationColor(int argb) {

    /**
     * The 18-swatch starting palette, kept as packed RGB ints so
     * {@link #assignedFor(NationId)} is a single array index.
     */
    private static final int[] STARTING_PALETTE = {
            0xE53935, 0xD81B60, 0x8E24AA, 0x5E35B1, 0x3949AB,
            0x1E88E5, 0x039BE5, 0x00ACC1, 0x00897B, 0x43A047,
            0x7CB342, 0xC0CA33, 0xFDD835, 0xFFB300, 0xFB8C00,
            0xF4511E, 0x6D4C41, 0xD4A017
    };

    /** Parse a {@code "RRGGBB"} or {@code "#RRGGBB"} hex string into a packed-ARGB {@link NationColor}. */
    public static NationColor fromHex(String hex) {
        // Strips only one leading '#'. A value like "##112233" then fails the length check.
        String trimmed = hex.startsWith("#") ? hex.substring(1) : hex;
        // Exactly six digits are required. Short forms such as "FFF" and eight-digit ARGB strings
        // are rejected.
        if(trimmed.length() != 6) throw new IllegalArgumentException("Invalid hex color: " + hex);
        try {
            // Six hex digits are at most 0xFFFFFF, so the OR always sets full alpha. For example,
            // "1E88E5" becomes 0xFF1E88E5.
            return new NationColor(0xFF000000 | Integer.parseInt(trimmed, 16));
        } catch (final NumberFormatException e) {
            throw new IllegalArgumentException("Invalid hex color: " + hex);
        }
    }

    /** A neutral grey. */
    public static NationColor defaultColor() {
        return new NationColor(0xFF888888);
    }

    /**
     * Deterministic per-id starting-palette assignment: the same nation id always gets the
     * same color.
     *
     * <p>Hash distribution isn't cryptographic.
     */
    public static NationColor assignedFor(NationId id) {
        // The color stays the same across restarts only while the hashCode of value() is
        // deterministic.
        int h = id.value().hashCode();
        // Math.floorMod keeps the index non-negative even when the hash is negative
        int idx = Math.floorMod(h, STARTING_PALETTE.length);

        // Palette entries are 24-bit, so alpha is added here. Index 0 yields 0xFFE53935.
        return new NationColor(0xFF000000 | STARTING_PALETTE[idx]);
    }

    /** Render the color as {@code "#RRGGBB"} for chat / log lines – alpha byte is dropped. */
    public String toHex() {
        // The mask drops alpha and %06X zero-pads, so 0xFF00ACC1 renders as "#00ACC1".
        return String.format("#%06X", argb & 0xFFFFFF);
    }
}
