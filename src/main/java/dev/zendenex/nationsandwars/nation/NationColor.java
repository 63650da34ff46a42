package dev.zendenex.nationsandwars.nation;

/**
 * Immutable nation color stored as an ARGB value. Colors parsed from hex are fully opaque
 * (alpha byte 0xFF).
 */
public record NationColor(int argb) {

    /** Parses a six-digit hex string with an optional leading '#', e.g. "#8C564B" or "8C564B". */
    public static NationColor fromHex(String hex) {
        String stripped = hex.startsWith("#") ? hex.substring(1) : hex;
        if (stripped.length() != 6) {
            throw new IllegalArgumentException("Invalid hex color: " + hex);
        }
        try {
            // OR-ing in the alpha byte makes the parsed color opaque; six hex digits fit in the
            // low 24 bits, so "8C564B" becomes 0xFF8C564B.
            return new NationColor(0xFF000000 | Integer.parseInt(stripped, 16));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid hex color: " + hex);
        }
    }

    /** Neutral gray used for nations that have not yet set a color. */
    public static NationColor defaultColor() {
        return new NationColor(0xFF888888);
    }

    /** Returns the color as an uppercase six-digit hex string with a leading '#'. */
    public String toHex() {
        // Masking off alpha keeps the output to six digits, e.g. 0xFF8C564B gives "#8C564B".
        return String.format("#%06X", argb & 0xFFFFFF);
    }
}
