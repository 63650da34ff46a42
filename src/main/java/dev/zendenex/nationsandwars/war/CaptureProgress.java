/*
 * An immutable capture counter. advance returns a new instance one tick further on, and the
 * capture is complete once ticks reach ticksRequired.
 */
package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.nation.NationId;

public record CaptureProgress(NationId capturer, int ticks, int ticksRequired) {

    public boolean isComplete() {
        return ticks >= ticksRequired;
    }

    public CaptureProgress advance() {
        return new CaptureProgress(capturer, ticks + 1, ticksRequired);
    }

    public float fraction() {
        // The fraction is capped at 1.0, so 250 of 200 ticks reports 1.0, while 50 of 200 gives
        // 0.25.
        return Math.min(1.0f, ticks / (float) ticksRequired);
    }
}
