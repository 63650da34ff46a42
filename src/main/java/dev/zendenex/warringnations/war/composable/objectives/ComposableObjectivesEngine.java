/*
 * Advances war objectives one game tick at a time on chunks claimed by the defending nation,
 * turning each side's piece counts into score changes, hook dispatches and domain events. The
 * public tick overloads all funnel into one method. That method reads tuning values from the war
 * definition's formulas, assigns each objective a site, and passes it to the routine for its kind:
 * holdable, destructible or payload. Per-objective progress lives in maps keyed by the objective's
 * position in the definition's list, so that list's order must stay stable across ticks and
 * restores. Getters, snapshots and restore expose and rebuild this state for persistence, except
 * the site map.
 */
package dev.zendenex.warringnations.war.composable.objectives;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarPhase;
import dev.zendenex.warringnations.war.composable.ComposableWarState;
import dev.zendenex.warringnations.war.composable.EffectContext;
import dev.zendenex.warringnations.war.composable.HookDispatcher;
import dev.zendenex.warringnations.war.composable.HookType;
import dev.zendenex.warringnations.war.composable.WarTypeDefinition;
import dev.zendenex.warringnations.war.composable.expr.Expr;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToIntBiFunction;
import java.util.function.ToIntFunction;

public final class ComposableObjectivesEngine {
    /**
     * Counts consecutive progress ticks for both holdable capture and payload advance; the count
     * is kept, not reset, when a site becomes contested or empty.
     */
    private final Map<Integer, Integer> holdTicks = new HashMap<>();
    /**
     * Current owner of each holdable objective; it is set to the defending nation the first time
     * that objective ticks.
     */
    private final Map<Integer, NationId> holder = new HashMap<>();
    /**
     * King-of-the-hill strength: set to the capture duration on a flip and drained while the hill
     * sits empty.
     */
    private final Map<Integer, Integer> holdStrength = new HashMap<>();
    private final Map<Integer, Integer> health = new HashMap<>();
    private final Map<Integer, Integer> waypoint = new HashMap<>();
    /**
     * Only destructible and payload objectives are ever marked; a marked index is skipped by every
     * later tick.
     */
    private final Map<Integer, Boolean> resolved = new HashMap<>();
    /**
     * Last site assigned to each objective; it is left out of snapshots and restore.
     */
    private final Map<Integer, ClaimKey> siteChunk = new HashMap<>();

    public List<DomainEvent> tick(ComposableWarState state, WarTypeDefinition def, ClaimStore claims,
                                  ToIntBiFunction<ClaimKey, NationId> pieces,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> log,
                                  Map<String, Double> vars,
                                  HookDispatcher hooks,
                                  Consumer<String> hookLog) {
        // Runs with no immunity check and no excluded site.
        return tick(state, def, claims, pieces, tierOf, log, vars, hooks, hookLog, attacker -> false, null);
    }

    public List<DomainEvent> tick(ComposableWarState state, WarTypeDefinition def, ClaimStore claims,
                                  ToIntBiFunction<ClaimKey, NationId> pieces,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> log,
                                  Map<String, Double> vars,
                                  HookDispatcher hooks,
                                  Consumer<String> hookLog,
                                  Predicate<NationId> attackerImmune) {
        // Runs with no excluded site.
        return tick(state, def, claims, pieces, tierOf, log, vars, hooks, hookLog, attackerImmune, null);
    }

    public List<DomainEvent> tick(ComposableWarState state, WarTypeDefinition def, ClaimStore claims,
                                  ToIntBiFunction<ClaimKey, NationId> pieces,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> log,
                                  Map<String, Double> vars,
                                  HookDispatcher hooks,
                                  Consumer<String> hookLog,
                                  Predicate<NationId> attackerImmune,
                                  ClaimKey skipSites) {
        // Objectives progress only while the war is active; other phases return no events and
        // change no state.
        if (state.phase() != WarPhase.ACTIVE) {
            return List.of();
        }
        List<ObjectiveSpec> objectives = def.objectives();
        if (objectives.isEmpty()) {
            return List.of();
        }
        NationId attacker = state.attacker();
        NationId defender = state.defender();
        // When the predicate accepts the defending nation, the whole tick is skipped and all
        // progress stays as it was.
        if (attackerImmune.test(defender)) {
            return List.of();
        }
        int ticksElapsed = state.ticksElapsed();

        // These are written before any formula is evaluated so the expressions below can refer to
        // them; tier is at least 1, and memberCount and level are fixed at 1.0.
        vars.put("tier", (double) Math.max(1, tierOf.applyAsInt(defender)));
        vars.put("memberCount", 1.0);
        vars.put("level", 1.0);
        vars.put("claimCount", (double) claims.claimsFor(defender).size());

        double captureTicks = def.formula("objectiveCaptureTicks", 200.0, vars);
        double scoreInterval = def.formula("objectiveScoreInterval", 20.0, vars);
        double scorePerInterval = def.formula("objectiveHoldPointsPerInterval", 1.0, vars);
        double flipBonus = def.formula("objectiveFlipBonus", 5.0, vars);
        double decayPerInterval = def.formula("kothDecayPerInterval", 4.0, vars);
        // Counts are rounded and floored at 1, so a formula yielding zero or a negative value
        // still gives a usable health, waypoint count and score limit.
        int destructibleHealth = Math.max(1,
                (int) Math.round(def.formula("destructibleHealth", 600.0, vars)));
        double destructibleBonus = def.formula("destructibleBonus", 10.0, vars);
        double payloadTicks = def.formula("payloadTicksPerWaypoint", 300.0, vars);
        int payloadWaypoints = Math.max(1,
                (int) Math.round(def.formula("payloadWaypoints", 3.0, vars)));
        int scoreLimit = Math.max(1, (int) Math.round(def.formula("scoreLimit", 50.0, vars)));

        // A rounded interval of zero or less disables interval scoring and avoids a modulo by
        // zero; with interval 20, ticks 40 and 60 fire and tick 41 does not.
        boolean intervalElapsed = Math.round(scoreInterval) > 0 && ticksElapsed % (int) Math.round(scoreInterval) == 0;

        // Index 0 is fixed at 100 percent, while tiers 1 and 2 come from formulas that default to
        // ObjectiveSpec's 150 and 200 percent.
        int[] tierWeightPct = new int[]{
                100,
                (int) Math.round(def.formula("objectiveTierIiWeightPct",
                        ObjectiveSpec.DEFAULT_TIER_WEIGHT_PCT[1], vars)),
                (int) Math.round(def.formula("objectiveTierIiiWeightPct",
                        ObjectiveSpec.DEFAULT_TIER_WEIGHT_PCT[2], vars))};
        int[] tierTimePct = new int[]{
                100,
                (int) Math.round(def.formula("objectiveTierIiTimePct",
                        ObjectiveSpec.DEFAULT_TIER_TIME_PCT[1], vars)),
                (int) Math.round(def.formula("objectiveTierIiiTimePct",
                        ObjectiveSpec.DEFAULT_TIER_TIME_PCT[2], vars))};

        // Sorting by dimension and then chunk coordinates makes site assignment independent of set
        // order; the excluded chunk is removed before indexes are mapped, so excluding one can
        // shift other objectives' sites.
        List<ClaimKey> sites = sortedClaims(claims.claimsFor(defender)).stream()
                .filter(chunk -> !chunk.equals(skipSites))
                .toList();

        // One context serves all objectives this tick, and each routine drains it into events
        // right after adding score.
        EffectContext ctx = new EffectContext(state, claims, log, vars, scoreLimit);
        List<DomainEvent> events = new ArrayList<>();

        for (int index = 0; index < objectives.size(); index++) {
            ObjectiveSpec spec = objectives.get(index);
            if (Boolean.TRUE.equals(resolved.get(index))) {
                continue;
            }
            // With no sites the objective waits, still unresolved; otherwise objectives wrap
            // around the sites, so with 3 sites objective 4 lands on site 1.
            ClaimKey site = siteFor(index, sites);
            if (site == null) {
                continue;
            }
            siteChunk.put(index, site);
            int attackerHere = pieces.applyAsInt(site, attacker);
            int defenderHere = pieces.applyAsInt(site, defender);
            // For example, weight 2 at tier 1 with the default 150 percent gives 3.0.
            double weight = spec.weight() * spec.tierWeightMultiplier(tierWeightPct);

            switch (spec.type()) {
                case CAPTURE_POINT, KING_OF_HILL -> tickHoldable(index, spec, site,
                        attackerHere, defenderHere, attacker, defender,
                        captureTicks, weight, flipBonus, decayPerInterval,
                        intervalElapsed, scorePerInterval, ctx, def, hooks, vars, hookLog, events,
                        tierTimePct);
                case DESTRUCTIBLE -> tickDestructible(index, site,
                        attackerHere, defenderHere, attacker,
                        destructibleHealth, weight, destructibleBonus, ctx, def, hooks, vars, hookLog, events);
                case PAYLOAD -> tickPayload(index, site,
                        attackerHere, defenderHere, attacker,
                        payloadTicks, payloadWaypoints, weight, ctx, def, hooks, vars, hookLog, events);
            }

            // Progress is published under indexed names after each objective, so hooks and
            // formulas run later can read it; an objective that was never damaged reports full
            // health.
            vars.put(Expr.IndexedVar.key("holdTicks", index), (double) holdTicks.getOrDefault(index, 0));
            vars.put(Expr.IndexedVar.key("health", index), (double) health.getOrDefault(index, destructibleHealth));
            vars.put(Expr.IndexedVar.key("waypoint", index), (double) waypoint.getOrDefault(index, 0));
        }
        return events;
    }

    /**
     * Moves a capture point or hill toward the side not holding it, decays an empty hill, and pays
     * interval score to the holder.
     */
    private void tickHoldable(int index, ObjectiveSpec spec, ClaimKey site,
                              int attackerHere, int defenderHere, NationId attacker, NationId defender,
                              double captureTicks, double weight, double flipBonus, double decayPerInterval,
                              boolean intervalElapsed, double scorePerInterval,
                              EffectContext ctx, WarTypeDefinition def, HookDispatcher hooks,
                              Map<String, Double> vars, Consumer<String> hookLog,
                              List<DomainEvent> events, int[] tierTimePct) {
        NationId currentHolder = holder.computeIfAbsent(index, i -> defender);
        boolean anyAttacker = attackerHere > 0;
        boolean anyDefender = defenderHere > 0;
        boolean contested = anyAttacker && anyDefender;
        NationId opposing = currentHolder.equals(attacker) ? defender : attacker;
        boolean opposingPresent = opposing.equals(attacker) ? anyAttacker : anyDefender;

        // While both sides have pieces here, nothing moves, but the accumulated capture time is
        // kept.
        if (!contested) {
            // The opposing side being present without a contest means the holder has no pieces on
            // the site.
            if (opposingPresent) {
                // Tier lengthens capture: captureTicks 200 at tier 2 with the default 150 percent
                // gives 300 ticks.
                int captureDuration = Math.max(1, (int) Math.round(captureTicks * spec.tierTimeMultiplier(tierTimePct)));
                int hold = holdTicks.getOrDefault(index, 0) + 1;
                if (hold >= captureDuration) {
                    holdTicks.put(index, 0);
                    holder.put(index, opposing);
                    // The capture duration becomes the new hold strength, which a hill later
                    // decays.
                    holdStrength.put(index, captureDuration);
                    ctx.setCurrentChunk(site);
                    ctx.addScore(opposing, (int) Math.round(weight * flipBonus));
                    // Score events are drained before the hook runs, so they come ahead of any
                    // events the hook adds.
                    events.addAll(ctx.drainEvents());
                    hooks.dispatch(def, HookType.CAPTURE_COMPLETE, vars, ctx, hookLog);
                    events.addAll(ctx.drainEvents());
                } else {
                    holdTicks.put(index, hold);
                }
            } else if (spec.type() == ObjectiveType.KING_OF_HILL) {
                boolean holdersHere = currentHolder.equals(attacker) ? anyAttacker : anyDefender;
                int strength = holdStrength.getOrDefault(index, 0);
                // Decay happens only when the hill is empty, on interval ticks, and while strength
                // remains; strength 300 with decay 4 takes 75 intervals, and the fractional part
                // of the decay is dropped.
                if (!holdersHere && intervalElapsed && strength > 0) {
                    int decayed = Math.max(0, strength - (int) decayPerInterval);
                    holdStrength.put(index, decayed);
                    if (decayed == 0) {
                        // A fully decayed hill reverts to the defending nation; its strength stays
                        // 0, so it does not decay further.
                        holder.put(index, defender);
                    }
                }
            }
        }

        // Interval score goes to the holder read at the start of this tick, so on a flip tick the
        // previous holder is paid; contested sites still pay.
        if (intervalElapsed && scorePerInterval > 0) {
            ctx.addScore(currentHolder, (int) Math.round(weight * scorePerInterval));
            events.addAll(ctx.drainEvents());
        }
    }

    /**
     * Health drops by one on each tick where only attacking pieces are present and rises by one
     * where only defending pieces are, capped at maxHealth; contested or empty ticks change
     * nothing.
     */
    private void tickDestructible(int index, ClaimKey site,
                                  int attackerHere, int defenderHere, NationId attacker,
                                  int maxHealth, double weight, double destructibleBonus,
                                  EffectContext ctx, WarTypeDefinition def, HookDispatcher hooks,
                                  Map<String, Double> vars, Consumer<String> hookLog,
                                  List<DomainEvent> events) {
        // Starting health comes from the destructibleHealth formula as evaluated on the
        // objective's first tick.
        int hp = health.computeIfAbsent(index, i -> maxHealth);
        boolean battered = attackerHere > 0 && defenderHere == 0;
        boolean repulsed = defenderHere > 0 && attackerHere == 0;
        if (battered) {
            hp = Math.max(0, hp - 1);
        } else if (repulsed) {
            hp = Math.min(maxHealth, hp + 1);
        }
        health.put(index, hp);
        // At zero the objective is resolved, and the attacking nation gets the bonus before the
        // completion hook fires.
        if (hp <= 0) {
            resolved.put(index, true);
            ctx.setCurrentChunk(site);
            ctx.addScore(attacker, (int) Math.round(weight * destructibleBonus));
            events.addAll(ctx.drainEvents());
            hooks.dispatch(def, HookType.CAPTURE_COMPLETE, vars, ctx, hookLog);
            events.addAll(ctx.drainEvents());
        }
    }

    private void tickPayload(int index, ClaimKey site,
                             int attackerHere, int defenderHere, NationId attacker,
                             double payloadTicks, int payloadWaypoints, double weight,
                             EffectContext ctx, WarTypeDefinition def, HookDispatcher hooks,
                             Map<String, Double> vars, Consumer<String> hookLog,
                             List<DomainEvent> events) {
        boolean attackerOnly = attackerHere > 0 && defenderHere == 0;
        // The payload advances only while the attacking side is alone on the site; otherwise
        // progress pauses without being reset.
        if (!attackerOnly) {
            return;
        }
        int needed = Math.max(1, (int) Math.round(payloadTicks));
        int hold = holdTicks.getOrDefault(index, 0) + 1;
        // Each full run of needed ticks reaches one waypoint and restarts the counter.
        if (hold >= needed) {
            holdTicks.put(index, 0);
            int reached = waypoint.getOrDefault(index, 0) + 1;
            waypoint.put(index, reached);
            // award the difference of cumulative shares so the waypoints add up to the full weight
            int scoreBefore = (int) Math.round(weight * (reached - 1) / payloadWaypoints);
            // With weight 10 and 3 waypoints, the steps pay 3, 4 and 3, which totals 10.
            int scoreAfter = (int) Math.round(weight * reached / payloadWaypoints);
            ctx.setCurrentChunk(site);
            ctx.addScore(attacker, scoreAfter - scoreBefore);
            events.addAll(ctx.drainEvents());
            // The completion hook fires only at the final waypoint, which also resolves the
            // objective.
            if (reached >= payloadWaypoints) {
                resolved.put(index, true);
                hooks.dispatch(def, HookType.CAPTURE_COMPLETE, vars, ctx, hookLog);
                events.addAll(ctx.drainEvents());
            }
        } else {
            holdTicks.put(index, hold);
        }
    }

    private static ClaimKey siteFor(int index, List<ClaimKey> sites) {
        // Returns null for an empty list so the caller can skip the objective.
        return sites.isEmpty() ? null : sites.get(index % sites.size());
    }

    private static List<ClaimKey> sortedClaims(Set<ClaimKey> claims) {
        // Sorts a copy, leaving the passed set unchanged.
        List<ClaimKey> ordered = new ArrayList<>(claims);
        ordered.sort(Comparator.comparing(ClaimKey::dimension)
                .thenComparingInt(ClaimKey::chunkX)
                .thenComparingInt(ClaimKey::chunkZ));
        return ordered;
    }

    public int holdTicksOn(int index) {
        // These defaults match the ones tick uses, so untouched objectives read as zero progress.
        return holdTicks.getOrDefault(index, 0);
    }

    public NationId holderOf(int index, NationId fallback) {
        // The fallback covers objectives not yet ticked as holdables, which tick would treat as
        // held by the defending nation.
        return holder.getOrDefault(index, fallback);
    }

    public int healthOf(int index, int maxHealth) {
        return health.getOrDefault(index, maxHealth);
    }

    public int waypointOf(int index) {
        return waypoint.getOrDefault(index, 0);
    }

    public boolean isResolved(int index) {
        return Boolean.TRUE.equals(resolved.get(index));
    }

    /**
     * Null until the objective has been given a site; after restore it stays null until the next
     * tick.
     */
    public dev.zendenex.warringnations.claim.ClaimKey siteChunkOf(int index) {
        return siteChunk.get(index);
    }

    /**
     * Rebuilds an engine from snapshot maps; sites are not restored and are recomputed on the next
     * tick.
     */
    public static ComposableObjectivesEngine restore(Map<Integer, Integer> ticks,
                                                     Map<Integer, NationId> holders,
                                                     Map<Integer, Integer> strengths,
                                                     Map<Integer, Integer> healthValues,
                                                     Map<Integer, Integer> waypoints,
                                                     Map<Integer, Boolean> resolved) {
        ComposableObjectivesEngine engine = new ComposableObjectivesEngine();
        engine.holdTicks.putAll(ticks);
        engine.holder.putAll(holders);
        engine.holdStrength.putAll(strengths);
        engine.health.putAll(healthValues);
        engine.waypoint.putAll(waypoints);
        engine.resolved.putAll(resolved);
        return engine;
    }

    public Map<Integer, Integer> holdTicksSnapshot() {
        // Returns an immutable copy in the shape restore accepts; Map.copyOf rejects null keys and
        // values.
        return Map.copyOf(holdTicks);
    }

    public Map<Integer, NationId> holderSnapshot() {
        return Map.copyOf(holder);
    }

    public Map<Integer, Integer> holdStrengthSnapshot() {
        return Map.copyOf(holdStrength);
    }

    public Map<Integer, Integer> healthSnapshot() {
        return Map.copyOf(health);
    }

    public Map<Integer, Integer> waypointSnapshot() {
        return Map.copyOf(waypoint);
    }

    public Map<Integer, Boolean> resolvedSnapshot() {
        return Map.copyOf(resolved);
    }
}
