package dev.zendenex.warringnations.war.composable.siege;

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
import dev.zendenex.warringnations.war.composable.WarTypeDefinition;
import dev.zendenex.warringnations.war.composable.expr.Expr;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntBiFunction;
import java.util.function.ToIntFunction;

/**
 * Drives the concentric-ring siege model for composable wars.
 *
 * <p>The defender's claims are arranged into rings by Chebyshev distance
 * from the keep claim; ring 0 is the keep, ring N the outermost. Each
 * tick only the outermost ring still standing accumulates breach progress
 * from attacker-held claims on it; once every outer ring has fallen the
 * attacker must hold the keep long enough to win.
 */
public final class ComposableSiegeEngine {

    /**
     * Rings from the keep outward. Index 0 is the keep claim alone; each
     * further ring holds the claims at one Chebyshev distance. Assigned on
     * the first active tick; null until then.
     */
    private List<Set<ClaimKey>> rings;

    /**
     * Keyed by ring index (rings >= 1; the keep never takes progress). An
     * absent entry means zero progress.
     */
    private final Map<Integer, Integer> breachProgress = new HashMap<>();
    /** High-water marks - the basis of the fraction a ring retains when uncontested. */
    private final Map<Integer, Integer> peakBreachProgress = new HashMap<>();
    /** Ring index -> whether it has fallen. */
    private final Map<Integer, Boolean> fallen = new HashMap<>();

    /**
     * Single counter for the keep, not per ring. It only moves while the keep is the active ring.
     * When relief reopens an outer ring, the counter keeps its value rather than resetting.
     */
    private int keepHeldTicks;
    private int peakKeepHeldTicks;

    /**
     * Advances the siege by one tick and returns domain events to publish.
     * No-ops unless the state is ACTIVE.
     */
    public List<DomainEvent> tick(ComposableWarState state,
                                  WarTypeDefinition def,
                                  ClaimStore claimStore,
                                  ToIntBiFunction<ClaimKey, NationId> claimPower,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> messages,
                                  Map<String, Double> vars,
                                  HookDispatcher dispatcher,
                                  Consumer<String> hookMessages) {
        // With no allies, relief on fallen rings comes only from the defender's own claims.
        return tick(state, def, claimStore, claimPower, tierOf, messages, vars, dispatcher, hookMessages, id -> Set.of());
    }

    /**
     * Ally-aware variant: claims held by the defender's allies also count
     * as relief on fallen rings.
     */
    public List<DomainEvent> tick(ComposableWarState state,
                                  WarTypeDefinition def,
                                  ClaimStore claimStore,
                                  ToIntBiFunction<ClaimKey, NationId> claimPower,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> messages,
                                  Map<String, Double> vars,
                                  HookDispatcher dispatcher,
                                  Consumer<String> hookMessages,
                                  Function<NationId, Set<NationId>> alliesOf) {
        // No defender is frozen in this variant.
        return tick(state, def, claimStore, claimPower, tierOf, messages, vars, dispatcher, hookMessages,
                alliesOf, id -> false);
    }

    /**
     * Full-signature tick. {@code frozen} names defenders on which the siege
     * does not run at all - no breach pressure, no ring falls.
     */
    public List<DomainEvent> tick(ComposableWarState state,
                                  WarTypeDefinition def,
                                  ClaimStore claimStore,
                                  ToIntBiFunction<ClaimKey, NationId> claimPower,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> messages,
                                  Map<String, Double> vars,
                                  HookDispatcher dispatcher,
                                  Consumer<String> hookMessages,
                                  Function<NationId, Set<NationId>> alliesOf,
                                  Predicate<NationId> frozen) {
        if (state.phase() != WarPhase.ACTIVE) return List.of();
        NationId attacker = state.attacker();
        NationId defender = state.defender();
        // Returns before vars are refreshed or rings assigned, so a frozen defender's vars keep
        // their previous values.
        if (frozen.test(defender)) return List.of();
        // Only used for relief. Allies never add breach pressure or hold the keep.
        Set<NationId> holders = alliesOf.apply(defender);

        // Expose defender stats to the type's formulas.
        vars.put("tier", (double) Math.max(1, tierOf.applyAsInt(defender)));
        // Fixed values for these keys.
        vars.put("memberCount", 1.0);
        vars.put("level", 1.0);
        // Live count, while the rings themselves are fixed once built.
        vars.put("claimCount", (double) claimStore.claimsFor(defender).size());

        // Rings are built once. Claims the defender gains later join no ring, and lost claims stay
        // in theirs. The keep is the lowest claim by dimension, x, z, not a central one.
        if (rings == null) {
            // Assign rings lazily on the first active tick; the first sorted
            // claim becomes the keep.
            List<ClaimKey> originals = sortedClaims(claimStore.claimsFor(defender));
            // With no claims, rings stays null and assignment is retried on the next active tick.
            if (originals.isEmpty()) return List.of();
            // The number of rings beyond the keep is capped by maxSiegeRings - 1.
            int totalRings = Math.max(1, (int) Math.round(def.formula("maxSiegeRings", 4.0, vars)));
            int wanted = (int) Math.round(def.formula("siegeRingCount", 1.0, vars));
            // Rings beyond the keep are clamped to [0, totalRings - 1]. For example, maxSiegeRings
            // 4 and siegeRingCount 5 give 3. A count of 0 leaves only the keep, so the keep-hold
            // phase starts at once without a KeepHoldPhaseEntered event.
            rings = buildRings(originals.get(0), originals, Math.max(0, Math.min(totalRings - 1, wanted)));
        }

        // Re-evaluated every tick, so these can depend on counters mirrored into vars on the
        // previous tick.
        double breachTicks = def.formula("ringBreachTicks", 1200.0, vars);
        double leakPerTick = def.formula("ringLeakBackPerTick", 2.0, vars);
        double retainPct = Math.max(0, Math.min(100, def.formula("ringRetainFractionPct", 35.0, vars)));
        double attackerPower = def.formula("attackerSiegePower", 1.0, vars);
        double keepHoldTicks = def.formula("keepHoldTicks", 2400.0, vars);
        double reliefDecay = def.formula("reliefDecayPerTick", 4.0, vars);

        EffectContext ctx = new EffectContext(state, claimStore, messages, vars, Integer.MAX_VALUE);
        List<DomainEvent> events = new ArrayList<>();

        // Relief first: a fallen ring on which the defender or an ally holds
        // a claim loses fall progress; once below the breach threshold it
        // stands again.
        for (int ring = 1; ring < rings.size(); ring++) {
            // Relief only touches fallen rings. Standing rings lose progress through leak-back
            // instead.
            if (!Boolean.TRUE.equals(fallen.get(ring))) continue;
            Set<ClaimKey> line = rings.get(ring);
            // A single claim with positive power from the defender or any ally is enough.
            boolean reliefed = line.stream().anyMatch(c -> claimPower.applyAsInt(c, defender) > 0
                    || holders.stream().anyMatch(h -> claimPower.applyAsInt(c, h) > 0));
            if (!reliefed) continue;
            int was = breachProgress.getOrDefault(ring, 0);
            // Rounded per tick, so a decay below 0.5 never relieves anything. With the defaults
            // (1200, 4), a ring that fell at exactly 1200 stands again after one relieved tick at
            // 1196.
            int lost = (int) Math.round(reliefDecay);
            int now = Math.max(0, was - lost);
            breachProgress.put(ring, now);
            // Relief runs before the active ring is chosen. A ring relieved here is active again
            // this same tick and sits just under the threshold, so little pressure re-fells it.
            if (now < breachTicks) {
                fallen.put(ring, false);
                events.add(new SiegeEvents.RingRelieved(state.id(), attacker, defender, ring));
            }
        }

        // The active ring is the outermost one still standing.
        int active = rings.size() - 1;
        while (active > 0 && Boolean.TRUE.equals(fallen.get(active))) active--;

        if (active > 0) {
            // Besieging: the active ring gains progress per attacker-held claim.
            Set<ClaimKey> frontier = rings.get(active);
            // Counts claims, not power: any positive power counts as one.
            int attackers = (int) frontier.stream()
                    .filter(c -> claimPower.applyAsInt(c, attacker) > 0).count();
            int breach = breachProgress.getOrDefault(active, 0);
            if (attackers > 0) {
                // For example, 3 held claims at power 1.0 add 3 per tick, so 1200 takes 400 ticks.
                // The product is rounded, so 3 × 0.1 adds nothing.
                breach += (int) Math.round(attackers * attackerPower);
                // The peak only rises while the ring is contested.
                peakBreachProgress.merge(active, breach, Math::max);
            } else {
                // Uncontested: leak back, but never below the retained fraction of the peak.
                int retained = (int) Math.round(peakBreachProgress.getOrDefault(active, 0) * retainPct / 100.0);
                // For example, with peak 600 and 35% retained, the floor is 210. Progress leaks 2
                // per tick down to 210 and stops there.
                breach = Math.max(retained, breach - (int) Math.round(leakPerTick));
            }
            breachProgress.put(active, breach);

            // Checked on the same tick as the gain. The threshold is a double, so 1200.5 needs
            // 1201.
            if (breach >= breachTicks) {
                fallen.put(active, true);
                events.add(new SiegeEvents.RingFallen(state.id(), attacker, defender, active));
                // Only the fall of ring 1 emits this. With no rings beyond the keep it is never
                // emitted.
                if (active == 1) {
                    // 1 -> 0: all subordinate rings are down, the keep timer starts.
                    events.add(new SiegeEvents.KeepHoldPhaseEntered(state.id(), attacker, defender));
                }
                // Run the type's capture hooks on the fallen ring.
                ctx.setCurrentChunk(frontier.iterator().next());
                // The current chunk is the frontier's first claim. For rings built here that is
                // its lowest by dimension, x, z. Rings are never empty. Hook events follow the
                // fall events in the list.
                dispatcher.dispatch(def, HookType.CAPTURE_COMPLETE, vars, ctx, hookMessages);
                events.addAll(ctx.drainEvents());
            }
        } else {
            // Active ring is the keep: hold it long enough and the attacker
            // wins. While the attacker is absent the counter leaks back.
            if (rings.get(0).stream().anyMatch(c -> claimPower.applyAsInt(c, attacker) > 0)) {
                // Grows by exactly one per tick however many keep claims the attacker holds.
                keepHeldTicks++;
                peakKeepHeldTicks = Math.max(peakKeepHeldTicks, keepHeldTicks);
            } else {
                // Same retain rule as the rings, applied to the keep's peak.
                int retained = (int) Math.round(peakKeepHeldTicks * retainPct / 100.0);
                keepHeldTicks = Math.max(retained, keepHeldTicks - (int) Math.round(leakPerTick));
            }
            if (keepHeldTicks >= keepHoldTicks) {
                ctx.endWar(WarEndReason.ATTACKER_WON);
                events.addAll(ctx.drainEvents());
            }
        }

        // Mirror the engine counters into vars so formulas can read them.
        vars.put("keepHeldTicks", (double) keepHeldTicks);
        // Ring 0 gets no indexed keys. Values written here are what next tick's formulas read.
        for (int ring = 1; ring < rings.size(); ring++) {
            vars.put(Expr.IndexedVar.key("breachProgress", ring),
                    (double) breachProgress.getOrDefault(ring, 0));
            vars.put(Expr.IndexedVar.key("fallen", ring),
                    Boolean.TRUE.equals(fallen.get(ring)) ? 1.0 : 0.0);
        }
        return events;
    }

    /**
     * Admin override: drive the currently active (outermost unfallen) ring
     * straight to its breach threshold and run the normal fall transition.
     * That means:
     * <ul>
     *   <li>Only the active ring falls, at once - no per-tick accumulation.</li>
     *   <li>Emits {@link SiegeEvents.RingFallen} for that ring and
     *       {@link SiegeEvents.KeepHoldPhaseEntered} when it is ring 1.</li>
     *   <li>Fires {@link HookType#CAPTURE_COMPLETE} exactly as a live fall
     *       would.</li>
     * </ul>
     * Returns the events to publish. No-op if rings are not yet assigned
     * (no tick has run) or the keep has already been reached.
     */
    public List<DomainEvent> forceBreachActiveRing(ComposableWarState state,
                                                    WarTypeDefinition def,
                                                    ClaimStore claimStore,
                                                    Consumer<String> messages,
                                                    Map<String, Double> vars,
                                                    HookDispatcher dispatcher,
                                                    Consumer<String> hookMessages) {
        // Phase and frozen state are not checked here.
        if (rings == null) return List.of();
        int active = rings.size() - 1;
        while (active > 0 && Boolean.TRUE.equals(fallen.get(active))) active--;
        if (active <= 0) return List.of(); // keep reached already, nothing to skip

        double breachTicks = def.formula("ringBreachTicks", 1200.0, vars);
        // The threshold is rounded. A fractional breachTicks can leave stored progress just off
        // it, yet the ring is marked fallen regardless.
        int target = (int) Math.round(breachTicks);
        Set<ClaimKey> frontier = rings.get(active);
        // Raises the peak too, so if relief later reopens the ring, leak-back stops at the
        // retained fraction of the full threshold.
        breachProgress.put(active, target);
        peakBreachProgress.merge(active, target, Math::max);
        fallen.put(active, true);

        List<DomainEvent> events = new ArrayList<>();
        events.add(new SiegeEvents.RingFallen(state.id(), state.attacker(), state.defender(), active));
        if (active == 1) {
            events.add(new SiegeEvents.KeepHoldPhaseEntered(state.id(), state.attacker(), state.defender()));
        }
        EffectContext ctx = new EffectContext(state, claimStore, messages, vars, Integer.MAX_VALUE);
        ctx.setCurrentChunk(frontier.iterator().next());
        dispatcher.dispatch(def, HookType.CAPTURE_COMPLETE, vars, ctx, hookMessages);
        events.addAll(ctx.drainEvents());
        return events;
    }

    /** Groups claims by Chebyshev distance from the capital; capital is ring 0. */
    private static List<Set<ClaimKey>> buildRings(ClaimKey capital, List<ClaimKey> allClaims, int remaining) {
        // TreeMap keeps rings in ascending distance. Ring i is the i-th distance that has claims,
        // not distance i; empty distances are skipped.
        Map<Integer, Set<ClaimKey>> byDistance = new TreeMap<>();
        for (ClaimKey c : allClaims) {
            // The capital is ring 0 alone.
            if (c.equals(capital)) continue;
            // Claims in other dimensions belong to no ring and never need taking.
            if (!c.dimension().equals(capital.dimension())) continue;
            int d = Math.max(Math.abs(c.chunkX() - capital.chunkX()),
                    Math.abs(c.chunkZ() - capital.chunkZ()));
            byDistance.computeIfAbsent(d, k -> new LinkedHashSet<>()).add(c);
        }
        List<Set<ClaimKey>> out = new ArrayList<>();
        out.add(Set.of(capital));
        for (Set<ClaimKey> r : byDistance.values()) {
            // Keeps the innermost rings and drops farther ones. For example, distances 1, 2, 5, 7
            // with remaining 2 use only 1 and 2.
            if (out.size() - 1 >= remaining) break; // remaining caps the rings beyond the keep
            out.add(r);
        }
        return out;
    }

    private static List<ClaimKey> sortedClaims(Set<ClaimKey> raw) {
        // Sort deterministically so ring assignment is reproducible.
        List<ClaimKey> sorted = new ArrayList<>(raw);
        // Ties are impossible only if dimension, x and z identify a claim. The first element
        // decides the keep.
        sorted.sort(Comparator.comparing(ClaimKey::dimension)
                .thenComparingInt(ClaimKey::chunkX)
                .thenComparingInt(ClaimKey::chunkZ));
        return sorted;
    }

    /** @return total rings including the keep, or 0 if not yet assigned. */
    public int ringCount() {
        return rings == null ? 0 : rings.size();
    }

    /** Read-only: partial fall progress the attacker has put in ring {@code ring}. */
    public int breachProgressOn(int ring) {
        return breachProgress.getOrDefault(ring, 0);
    }

    /** Whether ring {@code ring} has already fallen. The keep never "falls". */
    public boolean isFallen(int ring) {
        // The keep, index 0, is never marked fallen, so this is always false for it.
        return Boolean.TRUE.equals(fallen.get(ring));
    }

    /** Current keep-held ticks (not peak). */
    public int keepHeldTicks() {
        return keepHeldTicks;
    }

    /** Peak keep-held ticks reached this engine's lifetime. */
    public int peakKeepHeldTicks() {
        return peakKeepHeldTicks;
    }

    /** Rebuilds an engine from saved state. */
    public static ComposableSiegeEngine restore(List<Set<ClaimKey>> rings,
                                                Map<Integer, Integer> breach,
                                                Map<Integer, Integer> peakBreach,
                                                Map<Integer, Boolean> fallen,
                                                int keepHeldTicks,
                                                int peakKeepHeldTicks) {
        ComposableSiegeEngine engine = new ComposableSiegeEngine();
        // Only the list is copied; the ring sets are the caller's instances. rings may be null,
        // meaning not yet assigned.
        engine.rings = rings == null ? null : new ArrayList<>(rings);
        // The maps must be non-null; putAll on a HashMap throws on null.
        engine.breachProgress.putAll(breach);
        engine.peakBreachProgress.putAll(peakBreach);
        engine.fallen.putAll(fallen);
        engine.keepHeldTicks = keepHeldTicks;
        engine.peakKeepHeldTicks = peakKeepHeldTicks;
        return engine;
    }

    /** Serialization: null when rings have not been assigned yet. */
    public List<Set<ClaimKey>> ringsSnapshot() {
        // Shallow copy: the ring sets are shared with the engine.
        return rings == null ? null : List.copyOf(rings);
    }

    /** Serialization: ring -> partial fall progress. */
    public Map<Integer, Integer> breachProgressSnapshot() {
        // Immutable snapshot; later ticks do not change it.
        return Map.copyOf(breachProgress);
    }

    /** Serialization: ring -> peak breach progress high-water mark. */
    public Map<Integer, Integer> peakBreachProgressSnapshot() {
        return Map.copyOf(peakBreachProgress);
    }

    /** Serialization: ring -> fallen flag. */
    public Map<Integer, Boolean> fallenSnapshot() {
        return Map.copyOf(fallen);
    }
}
