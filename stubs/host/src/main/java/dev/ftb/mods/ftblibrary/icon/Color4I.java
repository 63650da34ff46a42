// Stand-in for FTB Library's Color4I (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftblibrary.icon;

/** An ARGB colour (usable as an icon). */
public class Color4I extends Icon {
    private final int argb;

    private Color4I(int argb) {
        this.argb = argb;
    }

    /** An opaque colour from 0xRRGGBB. */
    public static Color4I rgb(int rgb) {
        return new Color4I(0xFF000000 | (rgb & 0xFFFFFF));
    }

    /** A colour from 0xAARRGGBB. */
    public static Color4I rgba(int argb) {
        return new Color4I(argb);
    }

    /** The colour as 0xRRGGBB. */
    public int rgb() {
        return argb & 0xFFFFFF;
    }

    /** The colour as 0xAARRGGBB. */
    public int rgba() {
        return argb;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color4I c && c.argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }

    @Override
    public String toString() {
        return String.format("#%08X", argb);
    }
}
