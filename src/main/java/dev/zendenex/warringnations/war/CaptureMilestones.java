package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.claim.ClaimKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Pure, deterministic detection of capture-progress milestones: crossing 25% /
 * 50% / 75% of a chunk-capture's required ticks.
 *
 * <p>State-backed ({@link Tracker}) because the highest-crossed report needs the
 * previous fraction.
 */
public final class CaptureMilestones {

    /** The fill-fractions treated as milestones, ascending. */
    public static final double[] THRESHOLDS = {0.25, 0.5, 0.75};

    /**
     * A static utility; the per-capture state lives in Tracker.
     */
    private CaptureMilestones() {}

    /**
     * The highest milestone percent crossed going {@code beforeFraction} →
     * {@code afterFraction}, or {@code -1} when none is crossed. A threshold
     * {@code T} is crossed when {@code before < T <= after}; a jump across several
     * thresholds reports only the top one.
     */
    public static int highestCrossed(double beforeFraction, double afterFraction) {
        int highest = -1;
        for (double threshold : THRESHOLDS) {
            // The test is strict below and inclusive above, so landing exactly on 0.5 counts once,
            // and a later update starting from 0.5 does not count it again. For example, 0.2 to
            // 0.8 crosses 25, 50 and 75, and reports 75.
            if (beforeFraction < threshold && afterFraction >= threshold) {
                // Rounding gives exact percents such as 25 from 0.25.
                highest = (int) Math.round(threshold * 100);
            }
        }
        return highest;
    }

    /**
     * Per-capture last-fraction memory so {@link #onProgress} can report the
     * highest newly-crossed milestone across successive updates. Not synchronized.
     */
    public static final class Tracker {

        private final Map<String, Double> lastFraction = new HashMap<>();

        /**
         * Records {@code ticks}/{@code ticksRequired} for the capture and returns
         * the highest milestone percent newly crossed since the previous update
         * (the first update counts from 0), or {@code -1} when none. Repeating the
         * same sample reports nothing.
         */
        public int onProgress(WarId warId, ClaimKey chunk, int ticks, int ticksRequired) {
            String key = key(warId, chunk);
            // A non-positive requirement reads as 0, which avoids dividing by zero. Overshoot is
            // capped at 1. For example, 30 of 40 ticks gives 0.75.
            double fraction = ticksRequired <= 0 ? 0.0 : Math.min(1.0, (double) ticks / ticksRequired);
            double previous = lastFraction.getOrDefault(key, 0.0);
            lastFraction.put(key, fraction);
            return CaptureMilestones.highestCrossed(previous, fraction);
        }

        public void clear(WarId warId, ClaimKey chunk) {
            lastFraction.remove(key(warId, chunk));
        }

        /**
         * The key joins the war id, dimension and chunk coordinates. clear must be given the same
         * pair, or the entry stays.
         */
        private static String key(WarId warId, ClaimKey chunk) {
            return warId.value() + "|" + chunk.dimension()
                    + "|" + chunk.chunkX() + "|" + chunk.chunkZ();
        }
    }
}
