package dev.zendenex.warringnations.war.composable.negotiated;

import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.war.WarScore;

/**
 * Pure helpers for the negotiated war arc. A side's dominance is derived from
 * the live war score; it sets that side's entitlement, which caps what it may
 * demand via {@link #termsCost}, for both direct and mediated proposals.
 */
public final class NegotiationMath {

    /** Attacker-relative dominance in [-1, 1]; 0 is level, 1 is total attacker control. */
    public static double attackerDominance(WarScore score, WnGameplayConfig config) {
        // The divisor is the larger of the total score and the normalizer, and at least 1. A
        // difference of 200 with total 400 and normalizer 1000 gives 0.2; with normalizer 100 it
        // gives 0.5. The floor of 1 avoids dividing by zero when both are zero.
        double raw = (double) (score.attackerScore() - score.defenderScore())
                / Math.max(score.total(), Math.max(1, config.leverageNormalizer()));
        return clamp(raw, -1.0, 1.0);
    }

    /**
     * Signed dominance from the requesting side's own perspective: positive
     * only when that side is actually ahead on war score.
     */
    public static double dominanceFor(boolean attackerSide, WarScore score, WnGameplayConfig config) {
        double attacker = attackerDominance(score, config);
        return attackerSide ? attacker : -attacker;
    }

    /** Entitlement for a signed dominance value; zero when not ahead. */
    public static int entitlement(double dominance, WnGameplayConfig config) {
        // Negative dominance yields 0. Dominance 0.5 with a budget of 100 gives 50.
        return (int) Math.round(Math.max(0.0, dominance) * config.maxLeverageBudget());
    }

    /** Weighted cost of a single declared beneficiary's demands. */
    public static int termsCost(PeaceTerms terms, WnGameplayConfig config) {
        if (terms.ceasefireOnly()) return 0;
        // Percentages scale linearly with their weights, while tribute and vassalage each add a
        // flat weight once. Cession 20 at weight 2 plus a tribute weight of 15 costs 55.
        double cost = terms.cessionPercent() * config.cessionWeight()
                + terms.reparationsPercent() * config.reparationWeight()
                + terms.dmzPercent() * config.dmzWeight();
        if (terms.tributePercent() > 0) cost += config.tributeWeight();
        if (terms.vassalage()) cost += config.vassalageWeight();
        return (int) Math.round(cost);
    }

    /**
     * Whether {@code terms} are within {@code dominance}'s entitlement plus
     * slack. Vassalage additionally requires dominance at or above
     * {@link WnGameplayConfig#vassalageDominanceFloor} regardless of budget.
     */
    public static boolean isValid(PeaceTerms terms, double dominance, WnGameplayConfig config) {
        if (terms.ceasefireOnly()) return true;
        // Checked before the budget, so vassalage below the floor is refused even when it would
        // fit.
        if (terms.vassalage() && dominance < config.vassalageDominanceFloor()) return false;
        int budget = entitlement(dominance, config);
        // A budget of 50 with slack 1.2 allows a cost of up to 60. A side that is not ahead has
        // budget 0 and may only propose zero-cost terms.
        return termsCost(terms, config) <= budget * config.leverageSlack();
    }

    /**
     * Mediated variant: judged against the stronger of the two parties' own
     * entitlements, scaled by the mediation overreach factor.
     */
    public static boolean isValidMediation(PeaceTerms terms, double attackerDominance,
                                           double defenderDominance, WnGameplayConfig config) {
        if (terms.ceasefireOnly()) return true;
        if (terms.vassalage() && Math.max(attackerDominance, defenderDominance)
                < config.vassalageDominanceFloor()) return false;
        // Uses the larger entitlement, so mediated terms may favor either side up to the leading
        // side's budget.
        int budget = Math.max(entitlement(attackerDominance, config),
                entitlement(defenderDominance, config));
        return termsCost(terms, config) <= budget * config.mediationOverreach();
    }

    private static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(high, value));
    }

    private NegotiationMath() {}
}
