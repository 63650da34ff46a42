/*
 * Keeps the running attrition state of one war between an attacker and a defender: manpower,
 * manpower caps, exhaustion and cumulative kill score live in the instance and carry over from one
 * tick call to the next. On each score-interval tick it reads tunable formulas and drains the
 * war's casualties from the kill feed. It turns them into manpower loss, regeneration, exhaustion,
 * treasury charges, score and possibly a war end, collecting domain events from an EffectContext.
 * It then writes the new manpower and exhaustion back into vars. restore and the Raw getters let
 * the state be saved and rebuilt, including the null "not yet seeded" manpower.
 */
package dev.zendenex.warringnations.war.composable.attrition;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarEndReason;
import dev.zendenex.warringnations.war.WarPhase;
import dev.zendenex.warringnations.war.composable.ComposableWarState;
import dev.zendenex.warringnations.war.composable.EffectContext;
import dev.zendenex.warringnations.war.composable.HookDispatcher;
import dev.zendenex.warringnations.war.composable.HookType;
import dev.zendenex.warringnations.war.composable.TreasuryOps;
import dev.zendenex.warringnations.war.composable.WarTypeDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.ToIntBiFunction;
import java.util.function.ToIntFunction;

public final class ComposableAttritionEngine {

    /**
     * Null until the first interval tick seeds manpower and caps from tier; the Raw getters and
     * restore keep that null so a restored engine seeds itself again.
     */
    private Double attackerManpower;
    private Double defenderManpower;
    private double attackerManpowerCap;
    private double defenderManpowerCap;
    /**
     * Held within 0..100 by clamp. Divided by 100, it becomes the fraction that slows manpower
     * regeneration.
     */
    private double attackerExhaustion;
    private double defenderExhaustion;
    /**
     * Unrounded running total of score gained; the more it grows relative to scoreLimit, the
     * smaller each later gain.
     */
    private double attackerCumulativeKillScore;
    private double defenderCumulativeKillScore;

    public List<DomainEvent> tick(ComposableWarState state,
                                  WarTypeDefinition definition,
                                  ClaimStore claimStore,
                                  ToIntBiFunction<ClaimKey, NationId> influence,
                                  ToIntFunction<NationId> tierOf,
                                  KillFeed killFeed,
                                  Consumer<String> messageSink,
                                  Map<String, Double> vars,
                                  HookDispatcher dispatcher,
                                  Consumer<String> dispatchErrorSink) {
        // Same as the full overload, with TreasuryOps.NONE passed for treasury actions.
        return tick(state, definition, claimStore, influence, tierOf, killFeed,
                messageSink, vars, dispatcher, dispatchErrorSink, TreasuryOps.NONE);
    }

    public List<DomainEvent> tick(ComposableWarState state,
                                  WarTypeDefinition definition,
                                  ClaimStore claimStore,
                                  ToIntBiFunction<ClaimKey, NationId> influence,
                                  ToIntFunction<NationId> tierOf,
                                  KillFeed killFeed,
                                  Consumer<String> messageSink,
                                  Map<String, Double> vars,
                                  HookDispatcher dispatcher,
                                  Consumer<String> dispatchErrorSink,
                                  TreasuryOps treasuryOps) {
        // Outside ACTIVE the call returns no events and leaves all engine state and vars
        // untouched.
        if (state.phase() != WarPhase.ACTIVE) {
            return List.of();
        }
        NationId attacker = state.attacker();
        NationId defender = state.defender();
        int elapsed = state.ticksElapsed();

        // Tier is floored at 1 so manpower caps and regeneration can't be zero or negative.
        int attackerTier = Math.max(1, tierOf.applyAsInt(attacker));
        int defenderTier = Math.max(1, tierOf.applyAsInt(defender));
        // vars is mutated in place, so the formulas below see the defender's tier and claim count;
        // memberCount and level are fixed at 1.0.
        vars.put("tier", (double) defenderTier);
        vars.put("memberCount", 1.0);
        vars.put("level", 1.0);
        vars.put("claimCount", (double) claimStore.claimsFor(defender).size());

        // ctx is the same map object as vars, not a copy, so values written to vars later are
        // visible wherever ctx is read.
        Map<String, Double> ctx = vars;
        // The interval is floored at 1 to keep the modulo from dividing by zero. With 20, only
        // ticks 0, 20, 40 and so on do any work; a formula result of 0.3 becomes 1, so every tick
        // works.
        int scoreInterval = (int) Math.round(Math.max(1.0, definition.formula("attritionScoreInterval", 20.0, ctx)));
        if (elapsed % scoreInterval != 0) {
            return List.of();
        }

        // The feed is drained only on interval ticks, so casualties recorded in between pile up
        // and are counted together here.
        List<KillFeed.Casualty> casualties = killFeed.drainFor(state.id());

        double basePoints = definition.formula("attritionBasePointsPerKill", 4.0, ctx);
        double frontlineMult = definition.formula("attritionFrontlineMultiplier", 1.5, ctx);
        double rearMult = definition.formula("attritionRearMultiplier", 0.5, ctx);
        double homeDefenseMult = definition.formula("attritionHomeDefenseMultiplier", 1.0, ctx);
        double diminishingFloor = definition.formula("attritionDiminishingFloor", 0.25, ctx);
        double exhaustionPerLoss = definition.formula("attritionExhaustionPerLoss", 6.0, ctx);
        double exhaustionDrift = definition.formula("attritionExhaustionDriftPerInterval", 0.0, ctx);
        // Decay subtracted every interval so exhaustion only climbs under sustained
        // casualties; 0 disables decay and lets exhaustion accumulate over time.
        double exhaustionDecay = definition.formula("attritionExhaustionDecayPerInterval", 1.0, ctx);
        double breakThreshold = definition.formula("attritionExhaustionBreakThreshold", 100.0, ctx);
        double manpowerCapPerTierWeight = definition.formula("attritionManpowerCapPerTierWeight", 5.0, ctx);
        double manpowerRegenPerInterval = definition.formula("attritionManpowerRegenPerInterval", 0.1, ctx);
        double regenExhaustionScale = definition.formula("attritionRegenExhaustionScale", 1.0, ctx);
        double outOfMpKillFactor = definition.formula("attritionOutOfManpowerKillFactor", 0.25, ctx);
        double treasuryCostPerOwnCasualty = definition.formula("attritionTreasuryCostPerOwnCasualty", 0.0, ctx);
        int scoreLimit = Math.max(1, (int) Math.round(definition.formula("scoreLimit", 100.0, ctx)));

        // Seeding happens once: caps are not recomputed if tiers change later. Tier 3 with weight
        // 5 gives a cap of 15 and full manpower of 15.
        if (attackerManpower == null) {
            attackerManpowerCap = attackerTier * manpowerCapPerTierWeight;
            defenderManpowerCap = defenderTier * manpowerCapPerTierWeight;
            attackerManpower = attackerManpowerCap;
            defenderManpower = defenderManpowerCap;
        }

        int attackerLosses = 0;
        int defenderLosses = 0;
        double attackerKillPoints = 0.0;
        double defenderKillPoints = 0.0;

        // Each casualty whose victim is the attacker or the defender costs that side one manpower,
        // even with no killer. Score points need a killer from the opposing side.
        for (KillFeed.Casualty casualty : casualties) {
            boolean attackerLost = casualty.victimNation().equals(attacker);
            boolean defenderLost = casualty.victimNation().equals(defender);
            if (!attackerLost && !defenderLost) {
                continue;
            }
            if (attackerLost) {
                attackerLosses++;
            } else {
                defenderLosses++;
            }
            if (casualty.killerNation().isEmpty()) {
                continue;
            }
            NationId killer = casualty.killerNation().get();
            boolean byAttacker = killer.equals(attacker);
            boolean byDefender = killer.equals(defender);
            if (!byAttacker && !byDefender) {
                continue;
            }
            // Equal flags mean the killer is on the victim's own side, for example attacker
            // killing attacker, and such a kill scores nothing.
            if (byAttacker == attackerLost) {
                continue;
            }
            double mult = frontlineMultiplier(casualty.where(), killer, casualty.victimNation(),
                    claimStore, influence, frontlineMult, rearMult, homeDefenseMult);
            double points = basePoints * mult;
            if (byAttacker) {
                attackerKillPoints += points;
            } else {
                defenderKillPoints += points;
            }
        }

        // Losses are applied before regeneration and floored at 0.
        attackerManpower = Math.max(0.0, attackerManpower - attackerLosses);
        defenderManpower = Math.max(0.0, defenderManpower - defenderLosses);

        double attackerExhFraction = attackerExhaustion / 100.0;
        double defenderExhFraction = defenderExhaustion / 100.0;
        // Regeneration uses exhaustion from before this interval's update. With exhaustion 40,
        // scale 1.0, regen 0.1 and tier 3: 1 - 0.4 = 0.6, and 0.1 × 3 × 0.6 = 0.18 manpower added,
        // capped at the side's cap.
        double attackerRegenScale = Math.max(0.0, 1.0 - attackerExhFraction * regenExhaustionScale);
        double defenderRegenScale = Math.max(0.0, 1.0 - defenderExhFraction * regenExhaustionScale);
        attackerManpower = Math.min(attackerManpowerCap, attackerManpower + manpowerRegenPerInterval * attackerTier * attackerRegenScale);
        defenderManpower = Math.min(defenderManpowerCap, defenderManpower + manpowerRegenPerInterval * defenderTier * defenderRegenScale);

        // With exhaustion 10, 2 losses, 6 per loss, no drift and decay 1: 10 + 12 + 0 - 1 = 21,
        // then clamped to 0..100.
        attackerExhaustion = clamp(attackerExhaustion + attackerLosses * exhaustionPerLoss + exhaustionDrift - exhaustionDecay, 0.0, 100.0);
        defenderExhaustion = clamp(defenderExhaustion + defenderLosses * exhaustionPerLoss + exhaustionDrift - exhaustionDecay, 0.0, 100.0);

        // This is checked after regeneration, so a side only counts as out of manpower if its
        // regeneration this interval was zero. At exhaustion 100 with scale 1, that happens.
        if (attackerManpower <= 0.0) attackerKillPoints *= outOfMpKillFactor;
        if (defenderManpower <= 0.0) defenderKillPoints *= outOfMpKillFactor;

        // With scoreLimit 100 and 60 already scored, gains are multiplied by 0.4. At 80 the raw
        // 0.2 is raised to the 0.25 floor.
        double attackerDiminish = Math.max(diminishingFloor, 1.0 - attackerCumulativeKillScore / (double) scoreLimit);
        double defenderDiminish = Math.max(diminishingFloor, 1.0 - defenderCumulativeKillScore / (double) scoreLimit);
        double attackerGain = attackerKillPoints * attackerDiminish;
        double defenderGain = defenderKillPoints * defenderDiminish;
        attackerCumulativeKillScore += attackerGain;
        defenderCumulativeKillScore += defenderGain;

        // One context per tick, with an empty lookup function. Events are drained after each
        // action, so they come out in this order: treasury, attacker score, defender score, war
        // end, hooks.
        EffectContext effectCtx = new EffectContext(state, claimStore, messageSink, vars, scoreLimit, s -> Optional.empty(), treasuryOps);
        List<DomainEvent> events = new ArrayList<>();
        // Charges are rounded per side: 3 losses × 2.5 = 7.5 rounds to 8. A cost of 0 or less
        // skips treasury entirely.
        if (treasuryCostPerOwnCasualty > 0.0) {
            if (attackerLosses > 0) {
                effectCtx.takeTreasury(attacker, Math.round(attackerLosses * treasuryCostPerOwnCasualty));
            }
            if (defenderLosses > 0) {
                effectCtx.takeTreasury(defender, Math.round(defenderLosses * treasuryCostPerOwnCasualty));
            }
            events.addAll(effectCtx.drainEvents());
        }
        if (attackerGain > 0.0) {
            effectCtx.addScore(attacker, (int) Math.round(attackerGain));
            events.addAll(effectCtx.drainEvents());
        }
        // The phase is read again after the attacker's score is added, so the defender's score is
        // skipped if the phase is no longer ACTIVE.
        if (state.phase() == WarPhase.ACTIVE && defenderGain > 0.0) {
            effectCtx.addScore(defender, (int) Math.round(defenderGain));
            events.addAll(effectCtx.drainEvents());
        }
        if (state.phase() == WarPhase.ACTIVE) {
            // A side breaks only when its manpower is 0 and its exhaustion reaches the threshold.
            // Both breaking at once ends the war as TIMEOUT.
            boolean attackerBroken = attackerManpower <= 0.0 && attackerExhaustion >= breakThreshold;
            boolean defenderBroken = defenderManpower <= 0.0 && defenderExhaustion >= breakThreshold;
            if (attackerBroken && defenderBroken) {
                effectCtx.endWar(WarEndReason.TIMEOUT);
                events.addAll(effectCtx.drainEvents());
            } else if (attackerBroken) {
                effectCtx.endWar(WarEndReason.DEFENDER_WON);
                events.addAll(effectCtx.drainEvents());
            } else if (defenderBroken) {
                effectCtx.endWar(WarEndReason.ATTACKER_WON);
                events.addAll(effectCtx.drainEvents());
            }
        }

        // The hook runs once per interval if any casualty was drained, even one that involved
        // neither side. vars still hold the previous interval's manpower and exhaustion at this
        // point.
        if (!casualties.isEmpty()) {
            dispatcher.dispatch(definition, HookType.PLAYER_KILLED_IN_WARZONE, ctx, effectCtx, dispatchErrorSink);
            events.addAll(effectCtx.drainEvents());
        }

        // Written only after dispatch, so hooks and formulas read these values on the next
        // interval.
        vars.put("manpowerAttacker", attackerManpower);
        vars.put("manpowerDefender", defenderManpower);
        vars.put("exhaustionAttacker", attackerExhaustion);
        vars.put("exhaustionDefender", defenderExhaustion);
        return events;
    }

    /**
     * Checks run in a fixed order. If the killer owns the chunk, the home-defense multiplier
     * applies. If both nations have positive influence there, or the killer has a claim in the
     * same dimension within one chunk (Chebyshev distance), the frontline multiplier applies.
     * Otherwise the rear multiplier applies.
     */
    private static double frontlineMultiplier(ClaimKey where,
                                              NationId killer,
                                              NationId victim,
                                              ClaimStore claimStore,
                                              ToIntBiFunction<ClaimKey, NationId> influence,
                                              double frontlineMult,
                                              double rearMult,
                                              double homeDefenseMult) {
        Optional<NationId> owner = claimStore.owner(where);
        if (owner.map(o -> o.equals(killer)).orElse(false)) {
            return homeDefenseMult;
        }
        if (influence.applyAsInt(where, killer) > 0 && influence.applyAsInt(where, victim) > 0) {
            return frontlineMult;
        }
        // A killer claim at (5,5) and a kill at (6,4) give dx 1 and dz 1, so max 1 means
        // frontline; a kill at (7,5) gives 2, which does not count. The cost grows with the
        // killer's claim count.
        for (ClaimKey claim : claimStore.claimsFor(killer)) {
            if (!claim.dimension().equals(where.dimension())) continue;
            int dx = Math.abs(claim.chunkX() - where.chunkX());
            int dz = Math.abs(claim.chunkZ() - where.chunkZ());
            if (Math.max(dx, dz) <= 1) return frontlineMult;
        }
        return rearMult;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Reports 0.0 before seeding; use attackerManpowerRaw to tell an unseeded engine apart from
     * real zero manpower.
     */
    public double attackerManpower() {
        return attackerManpower == null ? 0.0 : attackerManpower;
    }

    public double defenderManpower() {
        return defenderManpower == null ? 0.0 : defenderManpower;
    }

    public double attackerExhaustion() {
        return attackerExhaustion;
    }

    public double defenderExhaustion() {
        return defenderExhaustion;
    }

    public double attackerManpowerCap() {
        return attackerManpowerCap;
    }

    public double defenderManpowerCap() {
        return defenderManpowerCap;
    }

    public double attackerCumulativeKillScore() {
        return attackerCumulativeKillScore;
    }

    public double defenderCumulativeKillScore() {
        return defenderCumulativeKillScore;
    }

    public Double attackerManpowerRaw() {
        return attackerManpower;
    }

    public Double defenderManpowerRaw() {
        return defenderManpower;
    }

    /**
     * Passing null manpower makes the next interval tick seed again, replacing the given caps with
     * tier × weight.
     */
    public static ComposableAttritionEngine restore(Double attackerManpower, Double defenderManpower,
                                                    double attackerManpowerCap, double defenderManpowerCap,
                                                    double attackerExhaustion, double defenderExhaustion,
                                                    double attackerCumulativeKillScore, double defenderCumulativeKillScore) {
        ComposableAttritionEngine engine = new ComposableAttritionEngine();
        engine.attackerManpower = attackerManpower;
        engine.defenderManpower = defenderManpower;
        engine.attackerManpowerCap = attackerManpowerCap;
        engine.defenderManpowerCap = defenderManpowerCap;
        engine.attackerExhaustion = attackerExhaustion;
        engine.defenderExhaustion = defenderExhaustion;
        engine.attackerCumulativeKillScore = attackerCumulativeKillScore;
        engine.defenderCumulativeKillScore = defenderCumulativeKillScore;
        return engine;
    }
}
