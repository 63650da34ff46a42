package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.nation.NationId;

/**
 * Live progress of a single chunk capture.
 *
 * @param capturer      the nation making the capture
 * @param ticks         ticks completed so far
 * @param ticksRequired ticks needed to complete the capture
 */
public record CaptureProgress(
        NationId capturer,
        int ticks,
        int ticksRequired
) {
    public boolean isComplete() {
        // Uses >=, so a capture that overshoots its requirement still reads as complete.
        return ticks >= ticksRequired;
    }

    /** Returns a copy with one tick added. */
    public CaptureProgress advance() {
        // Returns a new record, and the caller must store it.
        return new CaptureProgress(capturer, ticks + 1, ticksRequired);
    }

    /** Fraction of the capture completed, capped at 1. */
    public float fraction() {
        // For example, 15 of 20 ticks gives 0.75, and 25 of 20 is clamped to 1.
        return Math.min(1.0f, (float) ticks / ticksRequired);
    }
}
