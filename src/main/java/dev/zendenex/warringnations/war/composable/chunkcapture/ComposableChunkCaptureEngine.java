package dev.zendenex.warringnations.war.composable.chunkcapture;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.ToIntBiFunction;
import java.util.function.ToIntFunction;

/**
 * The rolling-majority chunk-capture engine. Each tick, attacker and defender
 * strength on every eligible defender chunk push its capture progress up or
 * down; a completed chunk transfers to the attacker, scores, and fires the
 * {@code CAPTURE_COMPLETE} hook.
 */
public final class ComposableChunkCaptureEngine {

    /** Capture progress per defender chunk. */
    private final Map<ClaimKey, Integer> progress = new HashMap<>();
    /** Chunk → tick until which a freshly captured chunk stays raw (cannot serve as an attack base). */
    private final Map<ClaimKey, Integer> rawUntilTick = new HashMap<>();
    /** Attacker's pre-war chunks (lazily snapshotted) — the BFS frontier seed. */
    private Set<ClaimKey> homeFront;

    /**
     * One tick of chunk-capture for the given war.
     *
     * @param strength returns a nation's strength in a chunk
     * @param tierOf   the nation's tier, used for the linear tier scaling of
     *                 both sides' push
     * @param variables formula variable table; this method sets "tier" (the
     *                  defender's), "memberCount", "level" and "claimCount"
     *                  before evaluating formulas
     */
    public List<DomainEvent> tick(ComposableWarState state,
                                  WarTypeDefinition definition,
                                  ClaimStore store,
                                  ToIntBiFunction<ClaimKey, NationId> strength,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> logger,
                                  Map<String, Double> variables,
                                  HookDispatcher dispatcher,
                                  Consumer<String> hookLogger) {
        // Delegates with a predicate that never skips and with no exempt chunk.
        return tick(state, definition, store, strength, tierOf, logger, variables,
                dispatcher, hookLogger, nation -> false, null);
    }

    /**
     * As {@link #tick(ComposableWarState, WarTypeDefinition, ClaimStore, ToIntBiFunction, ToIntFunction, Consumer, Map, HookDispatcher, Consumer)}
     * plus a {@code skip} predicate: if {@code skip.test(defender)} the whole
     * tick is a no-op.
     */
    public List<DomainEvent> tick(ComposableWarState state,
                                  WarTypeDefinition definition,
                                  ClaimStore store,
                                  ToIntBiFunction<ClaimKey, NationId> strength,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> logger,
                                  Map<String, Double> variables,
                                  HookDispatcher dispatcher,
                                  Consumer<String> hookLogger,
                                  Predicate<NationId> skip) {
        return tick(state, definition, store, strength, tierOf, logger, variables,
                dispatcher, hookLogger, skip, null);
    }

    /**
     * As the 10-arg {@code skip} overload plus an {@code exempt} chunk that can
     * never capture via this engine. Any progress previously stored on the
     * exempt chunk is evicted, and the exempt chunk is skipped before any hook
     * or transfer. {@code null} exempt is a no-op.
     */
    public List<DomainEvent> tick(ComposableWarState state,
                                  WarTypeDefinition definition,
                                  ClaimStore store,
                                  ToIntBiFunction<ClaimKey, NationId> strength,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> logger,
                                  Map<String, Double> variables,
                                  HookDispatcher dispatcher,
                                  Consumer<String> hookLogger,
                                  Predicate<NationId> skip,
                                  ClaimKey exempt) {
        // Outside ACTIVE nothing changes: progress, raw timers and homeFront stay as they were.
        if (state.phase() != WarPhase.ACTIVE) {
            return List.of();
        }
        NationId attacker = state.attacker();
        NationId defender = state.defender();
        if (skip.test(defender)) {
            return List.of(); // skipped defender — no chunk exchange.
        }
        int tick = state.ticksElapsed();

        int attackerTier = Math.max(1, tierOf.applyAsInt(attacker));
        int defenderTier = Math.max(1, tierOf.applyAsInt(defender));
        // Formulas see the defender's tier and its claim count from before this tick's captures.
        // memberCount and level are fixed at 1.0, and these keys stay in the caller's map after
        // return.
        variables.put("tier", (double) defenderTier);
        variables.put("memberCount", 1.0);
        variables.put("level", 1.0);
        variables.put("claimCount", (double) store.claimsFor(defender).size());

        double capBase = definition.formula("captureTicksBase", 200.0, variables);
        double captureBase = definition.formula("captureMaxRatePerTick", 6.0, variables);
        double decayBase = definition.formula("captureNeutralDecayPerTick", 1.0, variables);
        double tierScale = definition.formula("captureTierScale", 0.1, variables);
        double falloff = definition.formula("captureSupplyFalloff", 0.05, variables);
        double minSupply = definition.formula("captureMinSupply", 0.3, variables);
        // Truncated, not rounded: 600.9 gives 600.
        int rawTicks = (int) definition.formula("captureRawProtectionTicks", 600.0, variables);
        int scorePerChunk = (int) Math.round(definition.formula("captureScorePerChunk", 1.0, variables));

        // Rounded and at least 1, so progress can always reach the cap. For example, 0.4 becomes
        // 1.
        int captureTicksBase = Math.max(1, (int) Math.round(capBase));
        double captureMaxRatePerTick = captureBase;
        double neutralDecayPerTick = decayBase;
        // Linear above tier 1: tier 3 at scale 0.1 gives 1.2, and tier 1 always gives 1.0.
        double tierAtkScale = 1.0 + (attackerTier - 1) * tierScale;
        double tierDefScale = 1.0 + (defenderTier - 1) * tierScale;

        int scoreLimit = (int) Math.round(definition.formula("scoreLimit", 50.0, variables));
        scoreLimit = Math.max(1, scoreLimit);
        // Snapshotted once, on the first active tick. Chunks captured later never become seeds.
        if (homeFront == null) {
            homeFront = Set.copyOf(store.claimsFor(attacker));
        }

        EffectContext ctx = new EffectContext(state, store, logger, variables, scoreLimit);
        List<DomainEvent> drained = new ArrayList<>();

        // Built once before the loop. Chunks captured inside this loop go into rawUntilTick but
        // not into this set, so within the same tick they can still make a later chunk eligible.
        Set<ClaimKey> raw = currentlyRaw(tick);
        // Depths are also fixed for the whole tick, from the claims as they stood before this
        // tick's captures.
        Map<ClaimKey, Integer> depths = ChunkAdjacency.computeDepths(attacker, store, homeFront);

        // Iterates a copy because transferClaim changes the defender's claims during the loop.
        for (ClaimKey chunk : new ArrayList<>(store.claimsFor(defender))) {
            // An exempt chunk never progresses here and carries no stored progress.
            if (chunk.equals(exempt)) {
                progress.remove(chunk);
                continue;
            }
            if (!ChunkAdjacency.isEligible(chunk, attacker, store, raw)) {
                progress.remove(chunk); // not frontier-adjacent: progress is dropped
                continue;
            }
            int attackerHp = strength.applyAsInt(chunk, attacker);
            int defenderHp = strength.applyAsInt(chunk, defender);

            // Attacker push falls off with distance from the home front.
            Integer depth = depths.get(chunk);
            // For example, depth 4 with falloff 0.05 gives 0.8, and depth 20 gives 0, which is
            // lifted to minSupply. A chunk with no depth entry gets minSupply.
            double supply = depth != null
                    ? Math.max(minSupply, 1.0 - depth * falloff)
                    : minSupply;
            double attackerPush = attackerHp * tierAtkScale * supply;
            // The defender's push has no supply factor; only tier scales it.
            double defenderPush = defenderHp * tierDefScale;
            // For example, attacker 10 HP at scale 1.0 and supply 0.8 pushes 8, and defender 5 HP
            // pushes 5. That gives a delta of 3, inside the ±6 default.
            double delta = clamp(attackerPush - defenderPush, -captureMaxRatePerTick, captureMaxRatePerTick);

            int t = progress.getOrDefault(chunk, 0);
            if (delta > 0.0) {
                // The delta is rounded before adding. A delta of 0.4 adds nothing, and no decay
                // applies either, because decay only runs when delta is exactly 0.0.
                t = (int) Math.min(captureTicksBase, t + Math.round(delta));
            } else if (delta < 0.0) {
                t = (int) Math.max(0L, t + Math.round(delta));
            } else if (t > 0) {
                // The decay rate is truncated to int, so a rate of 0.9 decays nothing.
                t = Math.max(0, t - (int) neutralDecayPerTick); // neutral decay
            }

            // Zero progress is removed rather than stored, so the map holds only contested chunks.
            if (t <= 0) {
                progress.remove(chunk);
                continue;
            }
            if (t >= captureTicksBase) {
                progress.remove(chunk);
                // Protection ends at tick + rawTicks, because currentlyRaw drops entries whose
                // tick is <= the current tick.
                rawUntilTick.put(chunk, tick + rawTicks);
                ctx.setCurrentChunk(chunk);
                // Transfer comes before score, so the drained events keep that order.
                ctx.transferClaim(chunk, attacker);
                ctx.addScore(attacker, scorePerChunk);
                drained.addAll(ctx.drainEvents()); // flush transfer + score, in order
                // The hook runs with currentChunk set to this chunk, after the claim already
                // belongs to the attacker.
                dispatcher.dispatch(definition, HookType.CAPTURE_COMPLETE, variables, ctx, hookLogger);
                drained.addAll(ctx.drainEvents()); // flush hook emissions
                continue;
            }
            progress.put(chunk, t);
        }
        return drained;
    }

    /** Prunes expired raw entries and returns the set of currently raw chunks. */
    private Set<ClaimKey> currentlyRaw(int tick) {
        // This prunes rawUntilTick itself. The returned copy does not change when this tick's
        // captures add entries.
        rawUntilTick.values().removeIf(until -> until <= tick);
        return new HashSet<>(rawUntilTick.keySet());
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    // ------------------------------------------------------------------
    // Persistence surface.
    // ------------------------------------------------------------------
    public int progressOn(ClaimKey chunk) {
        return progress.getOrDefault(chunk, 0);
    }

    public boolean isRaw(ClaimKey chunk, int tick) {
        // A chunk with no entry is never raw for tick 0 or later.
        return rawUntilTick.getOrDefault(chunk, 0) > tick;
    }

    /** Reconstruct engine state from saved snapshots. */
    public static ComposableChunkCaptureEngine restore(
            Map<ClaimKey, Integer> progressMap,
            Map<ClaimKey, Integer> rawMap,
            Set<ClaimKey> homeFront) {
        ComposableChunkCaptureEngine engine = new ComposableChunkCaptureEngine();
        // Entries are copied in, so later changes to the argument maps don't reach the engine.
        engine.progress.putAll(progressMap);
        engine.rawUntilTick.putAll(rawMap);
        // A null home front stays null, so the next active tick snapshots the attacker's claims at
        // that point.
        engine.homeFront = homeFront == null ? null : new HashSet<>(homeFront);
        return engine;
    }

    public Map<ClaimKey, Integer> progressSnapshot() {
        // Immutable copies: callers cannot alter engine state through them.
        return Map.copyOf(progress);
    }

    public Map<ClaimKey, Integer> rawUntilTickSnapshot() {
        return Map.copyOf(rawUntilTick);
    }

    public Set<ClaimKey> homeFrontSnapshot() {
        // Null means the home front has not been snapshotted yet.
        return homeFront == null ? null : Set.copyOf(homeFront);
    }

}
