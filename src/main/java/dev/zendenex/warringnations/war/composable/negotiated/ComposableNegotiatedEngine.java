package dev.zendenex.warringnations.war.composable.negotiated;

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
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.ToIntBiFunction;
import java.util.function.ToIntFunction;

/**
 * Per-tick engine for the composable {@code negotiated} strategy: every
 * {@code negotiatedScoreInterval} ticks (default 20) it folds a passive
 * chunk-presence score into each side's score and then drives the type's
 * {@link HookType#TICK} plans through an {@link EffectContext}.
 *
 * <p>A side earns points for each of the other side's claimed chunks where
 * its own presence exceeds the owner's.
 */
public final class ComposableNegotiatedEngine {

    /**
     * Advances one war by one tick.
     *
     * @param claimStore   the claim store
     * @param chunkScore   a nation's presence on a chunk
     * @param tierOf       a nation's tier, bound as {@code tier} for the defender
     * @param eventSink    receives notification lines from the effect context
     * @param bindings     the formula bindings, updated in place
     * @param dispatcher   fires the TICK plans against the context
     * @param eventTargets passed through to the dispatcher
     */
    public List<DomainEvent> tick(ComposableWarState state, WarTypeDefinition def,
                                  ClaimStore claimStore,
                                  ToIntBiFunction<ClaimKey, NationId> chunkScore,
                                  ToIntFunction<NationId> tierOf,
                                  Consumer<String> eventSink,
                                  Map<String, Double> bindings,
                                  HookDispatcher dispatcher,
                                  Consumer<String> eventTargets) {
        // Any phase other than ACTIVE returns no events and leaves the bindings untouched.
        if (state.phase() != WarPhase.ACTIVE) return List.of();

        NationId attacker = state.attacker();
        NationId defender = state.defender();

        int tick = state.ticksElapsed();
        // Bound before any formula runs, because the interval and points formulas may reference
        // these names. Tier is floored at 1, while memberCount and level are fixed at 1.0.
        bindings.put("tier", (double) Math.max(1, tierOf.applyAsInt(defender)));
        bindings.put("memberCount", 1.0);
        bindings.put("level", 1.0);
        bindings.put("claimCount", (double) claimStore.claimsFor(defender).size());

        // The result is clamped to at least 1 and then rounded: 0.4 gives 1 and 20.6 gives 21. The
        // modulo below therefore never divides by zero.
        int interval = (int) Math.round(Math.max(
                1.0, def.formula("negotiatedScoreInterval", 20.0, bindings)));
        // Tick 0 is a scoring tick. TICK hooks are dispatched only on scoring ticks, because this
        // returns before reaching them.
        if (tick % interval != 0) return List.of();

        double points = def.formula("negotiatedPresencePointsPerChunk", 1.0, bindings);
        int attackerAhead = 0;
        for (ClaimKey key : claimStore.claimsFor(defender)) {
            // A tie scores for neither side.
            if (chunkScore.applyAsInt(key, attacker) > chunkScore.applyAsInt(key, defender)) {
                attackerAhead++;
            }
        }
        int defenderAhead = 0;
        for (ClaimKey key : claimStore.claimsFor(attacker)) {
            if (chunkScore.applyAsInt(key, defender) > chunkScore.applyAsInt(key, attacker)) {
                defenderAhead++;
            }
        }

        EffectContext context = new EffectContext(state, claimStore, eventSink, bindings,
                Integer.MAX_VALUE);
        List<DomainEvent> events = new ArrayList<>();
        if (attackerAhead > 0) {
            // Three chunks ahead at 1.5 points each is 4.5, which rounds to 5. Events are drained
            // after each side, so attacker events come before defender events and both come before
            // hook events.
            context.addScore(attacker, (int) Math.round(attackerAhead * points));
            events.addAll(context.drainEvents());
        }
        if (defenderAhead > 0) {
            context.addScore(defender, (int) Math.round(defenderAhead * points));
            events.addAll(context.drainEvents());
        }

        dispatcher.dispatch(def, HookType.TICK, bindings, context, eventTargets);
        events.addAll(context.drainEvents());
        return events;
    }
}
