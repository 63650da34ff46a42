package dev.zendenex.warringnations.war.composable.conquest;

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
import dev.zendenex.warringnations.war.composable.axis.TerritoryEffect;
import dev.zendenex.warringnations.war.composable.ongoing.VassalageRegistry;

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
 * The conquest engine. Each tick, attacker and defender strength on every
 * defender chunk push its capture progress; a completed chunk scores for the
 * attacker and applies the war type's territory effect.
 *
 * <ul>
 *   <li>only chunks in the defender's claim set are capture targets;</li>
 *   <li>a completed capture disables that chunk for the rest of the war — the
 *       same chunk can never be re-targeted.</li>
 * </ul>
 *
 * <p>Manpower: each side starts with {@code manpowerPerTierWeight * tier} and
 * regains a flat {@code manpowerRegenPerInterval} every
 * {@code manpowerRegenIntervalTicks}, up to that starting value; completing a
 * capture costs the attacker {@code manpowerPerCaptureBase * defenderTier} and
 * the defender {@code manpowerPerDefenseLoss}. An attacker short of the capture
 * cost makes no capture progress that tick.
 *
 * <p>{@code conquestAnnexMaxChunks} caps the pending-annex buffer, and
 * {@code conquestVassalizeOnWin} > 0 imposes a
 * {@code conquestVassalageDurationTicks} vassalage on the defender at end.
 */
public final class ComposableConquestEngine {

    /** Capture progress per defender chunk. */
    private final Map<ClaimKey, Integer> progress = new HashMap<>();
    /** Chunks awaiting annexation at war end. */
    private final Set<ClaimKey> pendingAnnex = new HashSet<>();
    /**
     * Chunks whose capture has completed. Kept separate from {@link #progress}
     * so a finished chunk can never be progressed again.
     */
    private final Set<ClaimKey> resolved = new HashSet<>();
    private Double attackerManpower; // lazily seeded on first tick (tier known)
    private Double defenderManpower;
    /** Manpower ceilings, snapshot at seed (tier-scaled). */
    private double attackerManpowerMax;
    private double defenderManpowerMax;
    /**
     * Set once vassalage is imposed, so it is imposed at most once per engine.
     */
    private boolean vassalized;

    /**
     * One tick of conquest, using a fresh vassalage registry and tick 0 for
     * any vassalage imposed.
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
        // Any vassalage is imposed on this throwaway registry and expires at 0 + duration.
        return tick(state, definition, store, strength, tierOf, logger, variables,
                dispatcher, hookLogger, new VassalageRegistry(), 0L);
    }

    public List<DomainEvent> tick(ComposableWarState state,
                                  WarTypeDefinition definition,
                                  ClaimStore store,
                                  ToIntBiFunction<ClaimKey, NationId> strength,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> logger,
                                  Map<String, Double> variables,
                                  HookDispatcher dispatcher,
                                  Consumer<String> hookLogger,
                                  VassalageRegistry vassalageRegistry,
                                  long nowTick) {
        // Supplies a gate that never blocks and no exempt chunk.
        return tick(state, definition, store, strength, tierOf, logger, variables,
                dispatcher, hookLogger, vassalageRegistry, nowTick, nation -> false);
    }

    /**
     * Variant that also accepts {@code engagementGate}:
     * {@code test(defender)} true ⇒ this conquest tick is a no-op.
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
                                  VassalageRegistry vassalageRegistry,
                                  long nowTick,
                                  Predicate<NationId> engagementGate) {
        return tick(state, definition, store, strength, tierOf, logger, variables,
                dispatcher, hookLogger, vassalageRegistry, nowTick, engagementGate, null);
    }

    /**
     * As {@link #tick(ComposableWarState, WarTypeDefinition, ClaimStore, ToIntBiFunction, ToIntFunction, Consumer, Map, HookDispatcher, Consumer, VassalageRegistry, long, Predicate)}
     * plus {@code exempt}: a chunk that can never capture via this engine. The
     * exempt chunk is skipped before any manpower spend, hook, or progress
     * change. {@code null} exempt is a no-op.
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
                                  VassalageRegistry vassalageRegistry,
                                  long nowTick,
                                  Predicate<NationId> engagementGate,
                                  ClaimKey exempt) {
        if (state.phase() != WarPhase.ACTIVE) {
            return List.of();
        }
        NationId attacker = state.attacker();
        NationId defender = state.defender();
        // Checked before the manpower seed and regen, so a gated tick neither seeds, regenerates
        // nor spends manpower.
        if (engagementGate.test(defender)) {
            return List.of(); // gated: no conquest, manpower frozen
        }
        int tick = state.ticksElapsed();

        int attackerTier = Math.max(1, tierOf.applyAsInt(attacker));
        int defenderTier = Math.max(1, tierOf.applyAsInt(defender));
        // Formulas see the defender's tier and its claim count from before this tick's captures.
        // These keys stay in the caller's map.
        variables.put("tier", (double) defenderTier);
        variables.put("memberCount", 1.0);
        variables.put("level", 1.0);
        variables.put("claimCount", (double) store.claimsFor(defender).size());

        double captureTicksBase = definition.formula("conquestCaptureTicksBase", 200.0, variables);
        double captureMaxRatePerTick = definition.formula("conquestMaxRatePerTick", 6.0, variables);
        double manpowerPerTier = definition.formula("conquestManpowerPerTierWeight", 20.0, variables);
        double manpowerPerCapture = definition.formula("conquestManpowerPerCaptureBase", 30.0, variables);
        double manpowerLossOnDefense = definition.formula("conquestManpowerPerDefenseLoss", 10.0, variables);
        double regenPerInterval = definition.formula("conquestManpowerRegenPerInterval", 5.0, variables);
        double regenInterval = definition.formula("conquestManpowerRegenIntervalTicks", 200.0, variables);
        int scoreLimit = (int) Math.round(definition.formula("scoreLimit", 50.0, variables));
        scoreLimit = Math.max(1, scoreLimit);

        // Rounded and at least 1, but kept as a double, so the int progress is compared against
        // and capped by that value.
        captureTicksBase = Math.max(1, (int) Math.round(captureTicksBase));
        int annexCap = (int) Math.round(definition.formula("conquestAnnexMaxChunks", 1_000_000.0, variables));
        // A negative cap becomes 0, which means no chunk is ever staged for annexation.
        annexCap = Math.max(0, annexCap);
        // Any positive value enables vassalage; zero or negative leaves it off.
        int vassalizeOnWin = definition.formula("conquestVassalizeOnWin", 0.0, variables) > 0.0 ? 1 : 0;
        long vassalageTicks = Math.round(definition.formula("conquestVassalageDurationTicks", 168_000.0, variables));
        // At least 1 tick, so the vassalage always ends after nowTick.
        vassalageTicks = Math.max(1L, vassalageTicks);

        // Seed manpower pools on the first active tick (tier known) — snapshot
        // the max as the regen ceiling.
        if (attackerManpower == null) {
            // For example, tier 3 at 20 per tier gives a 60 start and ceiling. The ceilings stay
            // fixed for the war even if a tier changes later.
            attackerManpowerMax = attackerTier * manpowerPerTier;
            defenderManpowerMax = defenderTier * manpowerPerTier;
            attackerManpower = attackerManpowerMax;
            defenderManpower = defenderManpowerMax;
        }
        // Regen runs on ticks divisible by the rounded interval (at least 1). Interval 200
        // regenerates on ticks 0, 200 and 400, and each side is capped at its own ceiling.
        if (tick % (int) Math.round(Math.max(1.0, regenInterval)) == 0) {
            attackerManpower = Math.min(attackerManpowerMax, attackerManpower + regenPerInterval);
            defenderManpower = Math.min(defenderManpowerMax, defenderManpower + regenPerInterval);
        }

        // A missing territory effect acts as NONE: captures still score but move no claim.
        TerritoryEffect effect = definition.territoryEffect().orElse(TerritoryEffect.NONE);
        EffectContext ctx = new EffectContext(state, store, logger, variables, scoreLimit);
        List<DomainEvent> drained = new ArrayList<>();

        // Iterates a copy because LIVE_TRANSFER changes the defender's claims during the loop.
        for (ClaimKey chunk : new ArrayList<>(store.claimsFor(defender))) {
            if (resolved.contains(chunk)) {
                continue; // capture-disabled: taken stays taken
            }
            if (chunk.equals(exempt)) {
                continue; // exempt chunk
            }
            // Symmetric strength — conquest has no supply or tier scaling.
            int attackerHp = strength.applyAsInt(chunk, attacker);
            int defenderHp = strength.applyAsInt(chunk, defender);

            // Each capture costs the attacker manpower; below the cost,
            // captures cannot progress.
            double captureCost = manpowerPerCapture * defenderTier;
            // Checked per chunk against the current pool, which shrinks as earlier chunks in this
            // loop complete. For example, defender tier 2 at base 30 costs 60, so a pool of 59.9
            // stops all progress.
            boolean canVote = attackerManpower >= captureCost;
            // When blocked, progress is frozen, not decayed; conquest has no neutral decay.
            double rawDelta = canVote
                    ? clamp(attackerHp - defenderHp, -captureMaxRatePerTick, captureMaxRatePerTick)
                    : 0.0;

            int t = progress.getOrDefault(chunk, 0);
            if (rawDelta > 0.0) {
                t = (int) Math.min(captureTicksBase, t + Math.round(rawDelta));
            } else if (rawDelta < 0.0) {
                t = (int) Math.max(0L, t + Math.round(rawDelta));
            }

            if (t <= 0) {
                progress.remove(chunk);
                continue;
            }
            if (t >= captureTicksBase) {
                // Taken: disable this chunk for the rest of the war, charge
                // both manpower bars, and apply the effect.
                progress.remove(chunk);
                // Resolved under every effect, so a chunk that keeps its owner still leaves play
                // for the rest of the war.
                resolved.add(chunk);
                // Both pools stop at 0 and never go negative.
                attackerManpower = Math.max(0.0, attackerManpower - captureCost);
                defenderManpower = Math.max(0.0, defenderManpower - manpowerLossOnDefense);
                ctx.setCurrentChunk(chunk);
                // Score equals the attacker's tier, not a formula value: tier 3 scores 3 per
                // chunk.
                ctx.addScore(attacker, attackerTier);
                // Score events are drained before the effect's events, so they come first.
                drained.addAll(ctx.drainEvents());

                switch (effect) {
                    case LIVE_TRANSFER -> ctx.transferClaim(chunk, attacker);
                    case ANNEX_ON_WIN -> {
                        // Past the cap the chunk is still resolved and scored, but it is never
                        // annexed.
                        if (pendingAnnex.size() < annexCap) {
                            pendingAnnex.add(chunk);
                        }
                    }
                    // NONE, LOCKDOWN, SHARED_ACCESS and RAZED move no claim in this engine.
                    default -> {
                    }
                }
                drained.addAll(ctx.drainEvents());
                dispatcher.dispatch(definition, HookType.CAPTURE_COMPLETE, variables, ctx, hookLogger);
                drained.addAll(ctx.drainEvents());
                continue;
            }
            progress.put(chunk, t);
        }

        // End-of-war effects fire if the war ended during this tick.
        if (state.phase() == WarPhase.ENDED) {
            // Reached only when the phase changed during this tick, since non-ACTIVE ticks return
            // at the top. The buffer is cleared so the staged chunks transfer once.
            if (effect == TerritoryEffect.ANNEX_ON_WIN && !pendingAnnex.isEmpty()) {
                for (ClaimKey chunk : pendingAnnex) {
                    ctx.transferClaim(chunk, attacker);
                }
                drained.addAll(ctx.drainEvents());
                pendingAnnex.clear();
            }
            if (vassalizeOnWin > 0 && !vassalized) {
                // The vassalage ends at nowTick + vassalageTicks.
                drained.addAll(vassalageRegistry.impose(defender, attacker, nowTick + vassalageTicks));
                vassalized = true;
            }
        }

        // Publishes the pools for later formula evaluation. Gated and inactive ticks leave the
        // previous values in place.
        variables.put("manpowerAttacker", attackerManpower);
        variables.put("manpowerDefender", defenderManpower);
        return drained;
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

    public double attackerManpower() {
        // Reads 0.0 before seeding; use attackerManpowerRaw to tell an unseeded pool from an empty
        // one.
        return attackerManpower == null ? 0.0 : attackerManpower;
    }

    public double defenderManpower() {
        return defenderManpower == null ? 0.0 : defenderManpower;
    }

    public int pendingAnnexCount() {
        return pendingAnnex.size();
    }

    /** Reconstruct engine state from saved snapshots. */
    public static ComposableConquestEngine restore(Map<ClaimKey, Integer> progressMap,
                                                   Set<ClaimKey> pendingAnnexSet,
                                                   Set<ClaimKey> resolvedSet,
                                                   Double attackerManpower,
                                                   Double defenderManpower,
                                                   double attackerManpowerMax,
                                                   double defenderManpowerMax,
                                                   boolean vassalized) {
        // Collections are copied in, so the argument sets and maps stay independent of the engine.
        ComposableConquestEngine engine = new ComposableConquestEngine();
        engine.progress.putAll(progressMap);
        engine.pendingAnnex.addAll(pendingAnnexSet);
        engine.resolved.addAll(resolvedSet);
        // A null attacker pool makes the next active tick reseed both pools and ceilings from the
        // tiers at that time.
        engine.attackerManpower = attackerManpower;
        engine.defenderManpower = defenderManpower;
        engine.attackerManpowerMax = attackerManpowerMax;
        engine.defenderManpowerMax = defenderManpowerMax;
        engine.vassalized = vassalized;
        return engine;
    }

    public double attackerManpowerMax() {
        return attackerManpowerMax;
    }

    public double defenderManpowerMax() {
        return defenderManpowerMax;
    }

    public boolean vassalized() {
        return vassalized;
    }

    /** Raw null-when-unseeded attacker pool. */
    public Double attackerManpowerRaw() {
        return attackerManpower;
    }

    /** Raw null-when-unseeded defender pool. */
    public Double defenderManpowerRaw() {
        return defenderManpower;
    }

    public Map<ClaimKey, Integer> progressSnapshot() {
        return Map.copyOf(progress);
    }

    public Set<ClaimKey> pendingAnnexSnapshot() {
        return Set.copyOf(pendingAnnex);
    }

    public Set<ClaimKey> resolvedSnapshot() {
        return Set.copyOf(resolved);
    }
}
