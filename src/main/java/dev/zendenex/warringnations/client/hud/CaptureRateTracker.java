package dev.zendenex.warringnations.client.hud;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Pure per-key capture-rate math. Given two (progress, timestamp) samples it
 * derives progress-percent per second. All state is local — no Minecraft
 * dependency.
 *
 * <p>Feeds rate-per-second to {@link WnHudOverlay}'s capture panel (trend text
 * and the timeToCompletionText ETA line).
 */
public final class CaptureRateTracker {

    private record Sample(float fraction, long timeMillis) { }

    private final Map<String, Sample> lastSample = new HashMap<>();
    private final Map<String, Float> lastRate = new HashMap<>();

    /**
     * Record one progress sample for {@code key} and, given a prior sample,
     * derive the new rate in progress-percent per second. {@code fraction} is the
     * 0..1 capture progress; {@code timeMillis} is a timestamp in milliseconds.
     *
     * <p>Rate = (deltaFraction * 100f) * 1000f / dMillis. With the first sample the
     * rate is 0; with a non-positive elapsed time the previous rate is kept and only
     * the new sample is stored.
     */
    public void sample(String key, float fraction, long timeMillis) {
        // put returns the sample it replaced, so the new sample becomes the baseline even when the
        // rate below is not recomputed.
        Sample prior = lastSample.put(key, new Sample(fraction, timeMillis));
        if (prior == null) {
            lastRate.put(key, 0f);
            return;
        }
        long elapsed = timeMillis - prior.timeMillis();
        // A repeated or backwards timestamp would divide by zero or flip the sign, so the earlier
        // rate stays in force.
        if (elapsed <= 0L) {
            return;
        }
        float deltaPercent = (fraction - prior.fraction()) * 100f;
        // Example: 0.40 at 1000 ms, then 0.43 at 2500 ms, gives 3 percent times 1000 over 1500 ms,
        // or 2.0 percent per second.
        lastRate.put(key, deltaPercent * 1000f / elapsed);
    }

    /**
     * Drop rate state for any key not present in {@code activeKeys}, so a key that
     * comes back later starts from a fresh baseline.
     */
    public void prune(Set<String> activeKeys) {
        // Both maps are trimmed together, so a dropped key has neither a baseline nor a rate.
        lastSample.keySet().retainAll(activeKeys);
        lastRate.keySet().retainAll(activeKeys);
    }

    /** The most recent derived rate for {@code key}, or 0 if never sampled / pruned. */
    public float rateFor(String key) {
        return lastRate.getOrDefault(key, 0f);
    }
}
