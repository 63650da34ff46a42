package dev.zendenex.nationsandwars.war.composable.objectives;

/**
 * One declared objective in a bundle's objectives list.
 *
 * @param type   one of the four objective primitives
 * @param weight the objective weight, scaling its points
 * @param tier   the objective tier, 0..2 (clamped). Tiers multiply the objective's
 *               point weight by 100% / 150% / 200% and its duration by
 *               100% / 125% / 150%.
 */
public record ObjectiveSpec(ObjectiveType type, double weight, int tier) {

    /** Weight tier multiplier: 1.0 / 1.5 / 2.0. */
    public double tierWeightMultiplier() {
        // Out-of-range tiers clamp, so tier 5 gives 2.0 and tier -1 gives 1.0.
        return TIER_WEIGHT_PCT[clampTier()] / 100.0;
    }

    /** Duration tier multiplier: 1.0 / 1.25 / 1.5. */
    public double tierTimeMultiplier() {
        return TIER_TIME_PCT[clampTier()] / 100.0;
    }

    /**
     * Clamping keeps the array lookups in range for any int tier.
     */
    private int clampTier() {
        return Math.min(2, Math.max(0, tier));
    }

    // Weight and duration percentages, indexed by the clamped 0..2 tier.
    private static final int[] TIER_WEIGHT_PCT = {100, 150, 200};
    /**
     * Only hold objectives use these duration values; payload and destructible timings ignore
     * them.
     */
    private static final int[] TIER_TIME_PCT = {100, 125, 150};
}
