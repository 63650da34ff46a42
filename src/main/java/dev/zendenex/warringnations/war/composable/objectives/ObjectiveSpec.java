/*
 * Describes one objective by kind, base weight and tier; the tier selects a percentage that scales
 * score weight and capture time.
 */
package dev.zendenex.warringnations.war.composable.objectives;

public record ObjectiveSpec(ObjectiveType type, double weight, int tier) {
    /**
     * Indexed by clamped tier, so entry 0 means 100 percent.
     */
    static final int[] DEFAULT_TIER_WEIGHT_PCT = {100, 150, 200};
    static final int[] DEFAULT_TIER_TIME_PCT = {100, 125, 150};

    public double tierWeightMultiplier() {
        return tierWeightMultiplier(DEFAULT_TIER_WEIGHT_PCT);
    }

    public double tierWeightMultiplier(int[] weightPct) {
        return weightPct[clampTier()] / 100.0;
    }

    public double tierTimeMultiplier() {
        return tierTimeMultiplier(DEFAULT_TIER_TIME_PCT);
    }

    public double tierTimeMultiplier(int[] timePct) {
        return timePct[clampTier()] / 100.0;
    }

    /**
     * Out-of-range tiers clamp, for example -1 to 0 and 5 to 2.
     */
    private int clampTier() {
        return Math.min(2, Math.max(0, tier));
    }
}
