package dev.zendenex.nationsandwars.war.composable.objectives;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.war.WarPhase;
import dev.zendenex.nationsandwars.war.composable.ComposableWarState;
import dev.zendenex.nationsandwars.war.composable.EffectContext;
import dev.zendenex.nationsandwars.war.composable.HookDispatcher;
import dev.zendenex.nationsandwars.war.composable.HookType;
import dev.zendenex.nationsandwars.war.composable.WarTypeDefinition;
import dev.zendenex.nationsandwars.war.composable.expr.Expr;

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

/**
 * Runtime engine for the four declarative {@link ObjectiveType}s.
 *
 * <p>Sites are derived <b>deterministically</b> from the defender's nation claims
 * sorted by (dimension, chunkX, chunkZ) — index {@code i} maps to
 * {@code sorted[i % size]}. Several objectives therefore rotate across a nation's
 * land and every party agrees on the same chunk.
 *
 * <p>After each objective steps, the indexed variables
 * (<tt>holdTicks.N</tt>, <tt>health.N</tt>, <tt>waypoint.N</tt>) are published
 * into the supplied variable bag.
 */
public final class ComposableObjectivesEngine {

    /** site index -> ticks spent inside the zone toward capture / waypoint. */
    private final Map<Integer, Integer> holdTicks = new HashMap<>();
    /** site index -> current holder; absent means defender-held. */
    private final Map<Integer, NationId> holder = new HashMap<>();
    /** site index -> KoTH hold strength, set on capture and decayed while the holder is absent. */
    private final Map<Integer, Integer> holdStrength = new HashMap<>();
    /** site index -> DESTRUCTIBLE remaining health. */
    private final Map<Integer, Integer> health = new HashMap<>();
    /** site index -> PAYLOAD waypoints reached so far. */
    private final Map<Integer, Integer> waypoint = new HashMap<>();
    /** site index -> set once a finite objective (destroy / deliver) resolves. */
    private final Map<Integer, Boolean> resolved = new HashMap<>();

    /**
     * Advance every declared objective by one tick. Resolves each objective's site,
     * runs the state machine, adds score onto the war state, fires CAPTURE_COMPLETE
     * hooks, exposes the indexed variables, and returns the {@link DomainEvent}s
     * produced along the way.
     *
     * @param state        the live war state (score sink + tick clock)
     * @param definition   the compiled bundle (objectives + formulas + hooks)
     * @param store        claim store; the defender's chunks resolve objective sites
     * @param claimCount   each contender's presence count on a site (decided by the host)
     * @param tierOf       a nation's current tier (clamped to ≥ 1 for the {@code tier} variable)
     * @param log          message sink for the effect context
     * @param vars         working variable bag (mutated with {@code tier}, {@code memberCount},
     *                     {@code level}, {@code claimCount}, {@code holdTicks.N},
     *                     {@code health.N}, {@code waypoint.N})
     * @param hooks        effect-hook dispatcher
     * @param hookContext  message sink for hook branches
     * @return the events emitted this tick
     */
    public List<DomainEvent> tick(ComposableWarState state,
                                  WarTypeDefinition definition,
                                  ClaimStore store,
                                  ToIntBiFunction<ClaimKey, NationId> claimCount,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> log,
                                  Map<String, Double> vars,
                                  HookDispatcher hooks,
                                  Consumer<String> hookContext) {
        // Nothing is exempt and no claim is excluded.
        return tick(state, definition, store, claimCount, tierOf, log,
                vars, hooks, hookContext, nation -> false, null);
    }

    /**
     * As {@link #tick(ComposableWarState, WarTypeDefinition, ClaimStore,
     * ToIntBiFunction, ToIntFunction, Consumer, Map, HookDispatcher, Consumer)} but
     * the whole tick is a no-op while {@code defenderExempt} matches the defender.
     */
    public List<DomainEvent> tick(ComposableWarState state,
                                  WarTypeDefinition definition,
                                  ClaimStore store,
                                  ToIntBiFunction<ClaimKey, NationId> claimCount,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> log,
                                  Map<String, Double> vars,
                                  HookDispatcher hooks,
                                  Consumer<String> hookContext,
                                  Predicate<NationId> defenderExempt) {
        return tick(state, definition, store, claimCount, tierOf, log,
                vars, hooks, hookContext, defenderExempt, null);
    }

    /**
     * Full overload. {@code excluded}, when non-null, is omitted from the
     * deterministic site list.
     */
    public List<DomainEvent> tick(ComposableWarState state,
                                  WarTypeDefinition definition,
                                  ClaimStore store,
                                  ToIntBiFunction<ClaimKey, NationId> claimCount,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> log,
                                  Map<String, Double> vars,
                                  HookDispatcher hooks,
                                  Consumer<String> hookContext,
                                  Predicate<NationId> defenderExempt,
                                  ClaimKey excluded) {
        // Outside the ACTIVE phase nothing advances, no score is added and the variable bag is
        // left untouched.
        if (state.phase() != WarPhase.ACTIVE) {
            return List.of();
        }
        List<ObjectiveSpec> objs = definition.objectives();
        if (objs.isEmpty()) {
            return List.of();
        }
        NationId attacker = state.attacker();
        NationId defender = state.defender();
        // An exempt defender freezes every objective: progress, health and holders stay as they
        // were, and no variables are published.
        if (defenderExempt.test(defender)) {
            return List.of();
        }
        int tNow = state.ticksElapsed();

        // Formula context: the defender's tier and claim count; memberCount and
        // level are fixed at 1.
        Map<String, Double> formulaVars = vars;
        // formulaVars is the caller's map, not a copy, so these four entries stay in the bag after
        // the tick. The tier is clamped so a tier of 0 or below still scales formulas as tier 1.
        formulaVars.put("tier", (double) Math.max(1, tierOf.applyAsInt(defender)));
        formulaVars.put("memberCount", 1.0);
        formulaVars.put("level", 1.0);
        formulaVars.put("claimCount", (double) store.claimsFor(defender).size());

        // Each formula falls back to the shown default. For example, a capture time of 200 on a
        // tier 1 objective becomes a 250-tick capture goal in tickHoldable.
        double captureMax = definition.formula("objectiveCaptureTicks", 200, formulaVars);
        // The interval is rounded before use, and a rounded value of 0 or less disables scoring
        // ticks, which also disables KING_OF_HILL decay. With 20, ticks 0, 20, 40 and so on score,
        // including tick 0.
        double scoreInterval = definition.formula("objectiveScoreInterval", 20, formulaVars);
        double holdPoints = definition.formula("objectiveHoldPointsPerInterval", 1, formulaVars);
        double flipPoints = definition.formula("objectiveFlipBonus", 5, formulaVars);
        double decayPerInterval = definition.formula("kothDecayPerInterval", 4, formulaVars);
        // Clamped to at least 1, so a formula result that rounds to 0 can never create an
        // already-destroyed site.
        int destructibleMax = Math.max(1, (int) Math.round(
                definition.formula("destructibleHealth", 600, formulaVars)));
        double destructibleBonus = definition.formula("destructibleBonus", 10, formulaVars);
        double waypointTicks = definition.formula("payloadTicksPerWaypoint", 300, formulaVars);
        int waypoints = Math.max(1, (int) Math.round(
                definition.formula("payloadWaypoints", 3, formulaVars)));
        int scoreLimit = Math.max(1, (int) Math.round(
                definition.formula("scoreLimit", 50, formulaVars)));

        // Scoring happens once every scoreInterval ticks.
        boolean scoringTick = Math.round(scoreInterval) > 0
                && tNow % (int) Math.round(scoreInterval) == 0;

        // Deterministic site list, minus the excluded claim.
        List<ClaimKey> sites = sortedClaims(store.claimsFor(defender)).stream()
                .filter(c -> !c.equals(excluded)).toList();

        // One context serves every objective this tick. Each scoring path drains its events
        // straight into the list, so events keep objective order.
        EffectContext ctx = new EffectContext(state, store, log, vars, scoreLimit);

        List<DomainEvent> seas = new ArrayList<>();
        for (int idx = 0; idx < objs.size(); idx++) {
            ObjectiveSpec spec = objs.get(idx);
            // Resolved objectives are skipped before their indexed variables are refreshed, so the
            // bag keeps whatever values it last held for them.
            if (Boolean.TRUE.equals(resolved.get(idx))) {
                continue;                             // finite objective already resolved
            }
            // State is keyed by objective index, not by chunk. If the defender's claims change, an
            // objective can move to another chunk and keep its progress. With more objectives than
            // claims, several objectives share a site (5 objectives on 2 claims puts 0, 2 and 4 on
            // the first).
            ClaimKey site = siteFor(idx, sites);
            if (site == null) {
                continue;                             // no site available
            }
            int attK = claimCount.applyAsInt(site, attacker);
            int defK = claimCount.applyAsInt(site, defender);
            // For example, weight 2 on tier 1 gives an effective weight of 3.0.
            double weight = spec.weight() * spec.tierWeightMultiplier();

            switch (spec.type()) {
                case CAPTURE_POINT, KING_OF_HILL ->
                        tickHoldable(idx, spec, site, attK, defK, attacker, defender,
                                captureMax, weight, flipPoints, decayPerInterval, scoringTick,
                                holdPoints, ctx, definition, hooks, formulaVars, hookContext, seas);
                case DESTRUCTIBLE ->
                        tickDestructible(idx, site, attK, defK, attacker, destructibleMax,
                                weight, destructibleBonus,
                                ctx, definition, hooks, formulaVars, hookContext, seas);
                case PAYLOAD ->
                        tickPayload(idx, site, attK, defK, attacker,
                                waypointTicks, waypoints, weight,
                                ctx, definition, hooks, formulaVars, hookContext, seas);
                default -> {
                }
            }

            // Refresh the indexed variables with this tick's post-step state.
            vars.put(Expr.IndexedVar.key("holdTicks", idx),
                    (double) holdTicks.getOrDefault(idx, 0));
            // Non-destructible objectives also publish health.N, which reads as the full
            // destructibleMax.
            vars.put(Expr.IndexedVar.key("health", idx),
                    (double) health.getOrDefault(idx, destructibleMax));
            vars.put(Expr.IndexedVar.key("waypoint", idx),
                    (double) waypoint.getOrDefault(idx, 0));
        }
        return seas;
    }

    // ──────────────────────── hold state machine ────────────────────────

    /**
     * CAPTURE_POINT / KING_OF_HILL share the hold state machine. While the site is
     * uncontested and the non-holding side is present, ticks accumulate toward the
     * tier-scaled capture time; reaching it flips the site and awards the flip bonus.
     * For KING_OF_HILL, while the holder is absent the hold strength decays each
     * scoring tick and the site reverts to the defender when it reaches zero. On
     * every scoring tick the holder at the start of the tick earns hold points.
     */
    private void tickHoldable(int idx, ObjectiveSpec spec, ClaimKey site,
                              int attK, int defK, NationId attacker, NationId defender,
                              double captureMax, double weight,
                              double flipPoints, double decayPerInterval, boolean scoringTick,
                              double holdPoints,
                              EffectContext ctx, WarTypeDefinition definition,
                              HookDispatcher hooks, Map<String, Double> vars,
                              Consumer<String> log, List<DomainEvent> sink) {
        // A site starts out held by the defender, the first time it is seen.
        NationId currentOwner = holder.computeIfAbsent(idx, i -> defender);
        boolean attPresent = attK > 0;
        boolean defPresent = defK > 0;
        boolean contested = attPresent && defPresent;
        // The contending "other side": the party not currently holding the site.
        NationId other = currentOwner.equals(attacker) ? defender : attacker;
        // The capture clock only runs while the side that does not hold the site is there.
        boolean otherPresent = other.equals(attacker) ? attPresent : defPresent;
        boolean uncontested = !contested;

        // Contested presence freezes progress without resetting it. Leaving the site does not
        // reset holdTicks either, so capture time accumulates across separate visits.
        if (uncontested) {
            if (otherPresent) {
                int captureGoal = Math.max(1,
                        (int) Math.round(captureMax * spec.tierTimeMultiplier()));
                int tick = holdTicks.getOrDefault(idx, 0) + 1;
                if (tick >= captureGoal) {
                    // Flip: reset the clock and award the flip bonus.
                    holdTicks.put(idx, 0);
                    holder.put(idx, other);
                    // Strength starts at the capture goal. With a goal of 200, decay of 4 and an
                    // interval of 20, an empty site reverts after 50 scoring ticks, which is 1000
                    // ticks.
                    holdStrength.put(idx, captureGoal);
                    ctx.setCurrentChunk(site);
                    ctx.addScore(other, (int) Math.round(weight * flipPoints));
                    sink.addAll(ctx.drainEvents());
                    // Hooks see the indexed variables from before this step, because they are
                    // refreshed only after the objective has stepped.
                    hooks.dispatch(definition, HookType.CAPTURE_COMPLETE, vars, ctx, log);
                    sink.addAll(ctx.drainEvents());
                } else {
                    holdTicks.put(idx, tick);
                }
            } else if (spec.type() == ObjectiveType.KING_OF_HILL
                    && !(currentOwner.equals(attacker) ? attPresent : defPresent)) {
                // Decay happens only when neither side is present. A defender-held site has
                // strength 0, so it never decays.
                int strength = holdStrength.getOrDefault(idx, 0);
                if (scoringTick && strength > 0) {
                    // The decay is truncated to an int, so 2.9 decays by 2 and anything below 1
                    // never decays.
                    int next = Math.max(0, strength - (int) decayPerInterval);
                    holdStrength.put(idx, next);
                    if (next == 0) {
                        // A revert awards no score and fires no hook. The clock is not reset.
                        holder.put(idx, defender);
                    }
                }
            }
        }

        // This uses the holder from the start of the tick, so on a flip tick the previous holder
        // still earns these points.
        if (scoringTick && holdPoints > 0) {
            ctx.addScore(currentOwner, (int) Math.round(weight * holdPoints));
            sink.addAll(ctx.drainEvents());
        }
    }

    // ──────────────────────── destructible ────────────────────────

    private void tickDestructible(int idx, ClaimKey site, int attK, int defK, NationId attacker,
                                  int destructibleMax, double weight,
                                  double destructibleBonus,
                                  EffectContext ctx,
                                  WarTypeDefinition definition, HookDispatcher hooks,
                                  Map<String, Double> vars, Consumer<String> log,
                                  List<DomainEvent> sink) {
        // Health is created at full on first sight and never regrows above destructibleMax.
        int hp = health.computeIfAbsent(idx, i -> destructibleMax);
        boolean attOnly = attK > 0 && defK == 0;
        boolean defOnly = defK > 0 && attK == 0;
        if (attOnly) {
            // Damage is one point per tick, so the default of 600 needs 600 ticks of attacker-only
            // presence.
            hp = Math.max(0, hp - 1);          // attacker chips damage
        } else if (defOnly) {
            hp = Math.min(destructibleMax, hp + 1);        // defender repairs
        }
        health.put(idx, hp);
        if (hp <= 0) {
            // Marking the objective resolved makes the bonus and hook fire once, since later ticks
            // skip this index.
            resolved.put(idx, true);
            ctx.setCurrentChunk(site);
            ctx.addScore(attacker, (int) Math.round(weight * destructibleBonus));
            sink.addAll(ctx.drainEvents());
            hooks.dispatch(definition, HookType.CAPTURE_COMPLETE, vars, ctx, log);
            sink.addAll(ctx.drainEvents());
        }
    }

    // ──────────────────────── payload ────────────────────────

    private void tickPayload(int idx, ClaimKey site, int attK, int defK, NationId attacker,
                             double waypointMax, int waypoints, double weight,
                             EffectContext ctx,
                             WarTypeDefinition definition, HookDispatcher hooks,
                             Map<String, Double> vars, Consumer<String> log,
                             List<DomainEvent> sink) {
        // Only an unopposed attacker advances the payload.
        if (!(attK > 0 && defK == 0)) {
            return;
        }
        // Unlike hold objectives, the tier duration multiplier is not applied here.
        int hold = Math.max(1, (int) Math.round(waypointMax));
        int tick = holdTicks.getOrDefault(idx, 0) + 1;
        if (tick >= hold) {
            // An opposed or absent attacker returns early without resetting progress toward the
            // next waypoint.
            holdTicks.put(idx, 0);
            int nextWP = waypoint.getOrDefault(idx, 0) + 1;
            waypoint.put(idx, nextWP);

            // Award only this waypoint's incremental slice of the objective weight.
            int cumBefore = (int) Math.round(weight * (nextWP - 1) / waypoints);
            // With weight 10 and 3 waypoints, the cumulative values are 3, 7 and 10, so the awards
            // are 3, 4 and 3. Their sum is always the rounded weight.
            int cumAfter = (int) Math.round(weight * nextWP / waypoints);
            ctx.setCurrentChunk(site);
            ctx.addScore(attacker, cumAfter - cumBefore);
            sink.addAll(ctx.drainEvents());

            if (nextWP >= waypoints) {
                resolved.put(idx, true);       // final waypoint delivered
                hooks.dispatch(definition, HookType.CAPTURE_COMPLETE, vars, ctx, log);
                sink.addAll(ctx.drainEvents());
            }
        } else {
            holdTicks.put(idx, tick);
        }
    }

    // ──────────────────────── site resolution ────────────────────────

    /**
     * The site for objective {@code index}: the sorted claims indexed
     * {@code index % size}. Null when there is no claim.
     */
    private static ClaimKey siteFor(int index, List<ClaimKey> sorted) {
        // A null result makes the caller skip the objective for this tick.
        if (sorted.isEmpty()) {
            return null;
        }
        return sorted.get(index % sorted.size());
    }

    private static List<ClaimKey> sortedClaims(Set<ClaimKey> claims) {
        List<ClaimKey> out = new ArrayList<>(claims);
        // Sorting makes site choice independent of the set's iteration order.
        out.sort(Comparator.comparing(ClaimKey::dimension)
                .thenComparingInt(ClaimKey::chunkX)
                .thenComparingInt(ClaimKey::chunkZ));
        return out;
    }

    // ──────────────────────── introspection ────────────────────────

    /** The current hold-progress on objective {@code i} (0 if none). */
    public int holdTicksOn(int i) {
        return holdTicks.getOrDefault(i, 0);
    }

    /** The current holder of a holdable objective (defaults to the supplied owner). */
    public NationId holderOf(int i, NationId fallbackOwner) {
        // Before an objective's first tick no holder is recorded, so the fallback is returned.
        return holder.getOrDefault(i, fallbackOwner);
    }

    /** Remaining destructible health for objective {@code i} (or {@code max} if untouched). */
    public int healthOf(int i, int max) {
        return health.getOrDefault(i, max);
    }

    /** How many waypoints the payload objective {@code i} has reached so far. */
    public int waypointOf(int i) {
        return waypoint.getOrDefault(i, 0);
    }

    /** Whether a finite objective has resolved (destroyed / delivered). */
    public boolean isResolved(int i) {
        return Boolean.TRUE.equals(resolved.get(i));
    }
}
