// Stand-in for Minecraft's Mth (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.util;

public final class Mth {
    public static final float TWO_PI = (float) (Math.PI * 2);

    private Mth() {
    }

    public static float sin(float value) {
        // Exact Math.sin; Minecraft's Mth.sin and cos read a precomputed lookup table, so their
        // results differ slightly from these.
        return (float) Math.sin(value);
    }

    public static float cos(float value) {
        return (float) Math.cos(value);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** Interpolates an angle in degrees the short way round. */
    public static float rotLerp(float delta, float start, float end) {
        float diff = (end - start) % 360.0F;
        if (diff >= 180.0F) {
            diff -= 360.0F;
        }
        if (diff < -180.0F) {
            diff += 360.0F;
        }
        return start + delta * diff;
    }
}
