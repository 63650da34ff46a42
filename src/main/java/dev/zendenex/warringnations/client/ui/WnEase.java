package dev.zendenex.warringnations.client.ui;

/**
 * Frame-rate independent exponential smoothing for animated GUI values
 * (eased scrolls, hover fades, snap animations).
 */
public final class WnEase {

    public static final float DEFAULT_EPSILON = 0.001F;

    private WnEase() {}

    /**
     * Moves {@code v} toward {@code target} by fraction {@code speed * dt} this
     * frame, snapping onto {@code target} once within {@link #DEFAULT_EPSILON}.
     *
     * @param speed per-second approach rate multiplier
     * @param dt elapsed frame time in seconds
     */
    public static float ease(float v, float target, float speed, float dt) {
        return ease(v, target, speed, dt, DEFAULT_EPSILON);
    }

    /**
     * Moves {@code v} toward {@code target} by fraction {@code speed * dt} this
     * frame, snapping onto {@code target} once within {@code epsilon}.
     *
     * @param speed per-second approach rate multiplier
     * @param dt elapsed frame time in seconds
     * @param epsilon snap distance
     */
    public static float ease(float v, float target, float speed, float dt, float epsilon) {
        float delta = target - v;
        // A value already within epsilon returns target exactly, so a settled value stops
        // changing.
        if (Math.abs(delta) <= epsilon) return target;
        // The step fraction is clamped to 0..1. A long frame (speed * dt >= 1) lands on target,
        // and a negative speed leaves v unchanged. E.g. v 0, target 10, speed 10, dt 0.016 gives
        // 1.6.
        float next = v + delta * Math.min(1f, Math.max(0f, speed) * dt);
        // Snap onto the target once the step lands within the epsilon window,
        // so no sub-epsilon gap is left behind.
        if (Math.abs(target - next) <= epsilon) return target;
        return next;
    }
}
