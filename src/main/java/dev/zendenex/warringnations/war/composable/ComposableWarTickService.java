package dev.zendenex.warringnations.war.composable;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.api.economy.EconomyIdempotencyLedger;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationTreasuryService;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.WarPhase;
import dev.zendenex.warringnations.war.composable.attrition.ComposableAttritionEngine;
import dev.zendenex.warringnations.war.composable.attrition.KillFeed;
import dev.zendenex.warringnations.war.composable.attrition.KillFeedBuffer;
import dev.zendenex.warringnations.war.composable.axis.ScoringSource;
import dev.zendenex.warringnations.war.composable.chunkcapture.ComposableChunkCaptureEngine;
import dev.zendenex.warringnations.war.composable.conquest.ComposableConquestEngine;
import dev.zendenex.warringnations.war.composable.negotiated.ComposableNegotiatedEngine;
import dev.zendenex.warringnations.war.composable.objectives.ComposableObjectivesEngine;
import dev.zendenex.warringnations.war.composable.ongoing.OngoingConditionsTickService;
import dev.zendenex.warringnations.war.composable.siege.ComposableSiegeEngine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntBiFunction;
import java.util.function.ToIntFunction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives all live composable wars one step per tick: advances each war's state,
 * applies timeout negotiation settlements, then runs the engine matching the war
 * type's scoring source, or fires the {@link HookType#TICK} hook for types without
 * a built-in engine.
 *
 * <p>The per-war engines, variable stores and warn-once flags live here so they span
 * ticks, keyed by {@link WarId}, and are dropped when a war ends. A war whose tick
 * throws is skipped (with a one-time error log) instead of failing the tick for
 * every live war.</p>
 *
 * <p>The runtime variable Map ({@link #variablesFor}) is returned BY REFERENCE and is
 * shared, mutable state.</p>
 */
public final class ComposableWarTickService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComposableWarTickService.class);

    private final HookDispatcher dispatcher;
    private final KillFeed killFeed;
    private final Map<WarId, ComposableChunkCaptureEngine> chunkCaptureEngines = new HashMap<>();
    private final Map<WarId, ComposableObjectivesEngine> objectivesEngines = new HashMap<>();
    private final Map<WarId, ComposableSiegeEngine> siegeEngines = new HashMap<>();
    private final Map<WarId, ComposableConquestEngine> conquestEngines = new HashMap<>();
    private final Map<WarId, ComposableAttritionEngine> attritionEngines = new HashMap<>();
    /** War ids whose missing-war-type warning has already been emitted (once per war). */
    private final Set<WarId> alreadyWarnedMissingType = new HashSet<>();

    public ComposableWarTickService(HookDispatcher dispatcher) {
        this(dispatcher, new KillFeedBuffer());
    }

    public ComposableWarTickService(HookDispatcher dispatcher, KillFeed killFeed) {
        this.dispatcher = dispatcher;
        this.killFeed = killFeed;
    }

    public void tick(ComposableWarRegistry wars, WarTypeRegistry warTypes, DomainEventBus eventBus,
                     ClaimStore claims, ToIntBiFunction<ClaimKey, NationId> claimWeight, ToIntFunction<NationId> tierOf, WnGameplayConfig config,
                     Consumer<String> broadcast) {
        tick(wars, warTypes, eventBus, claims, claimWeight, tierOf, config, broadcast,
                new dev.zendenex.warringnations.nation.NationDirectory(),
                new dev.zendenex.warringnations.war.composable.ongoing.OngoingConditionsTickService(),
                0L, id -> java.util.Set.of());
    }

    /**
     * Tick with the nation directory, the ongoing-conditions service, the current epoch
     * and an ally lookup; no nation is treated as a leaver.
     */
    public void tick(ComposableWarRegistry wars, WarTypeRegistry warTypes, DomainEventBus eventBus,
                     ClaimStore claims, ToIntBiFunction<ClaimKey, NationId> claimWeight, ToIntFunction<NationId> tierOf, WnGameplayConfig config,
                     Consumer<String> broadcast, dev.zendenex.warringnations.nation.NationDirectory nationDirectory,
                     dev.zendenex.warringnations.war.composable.ongoing.OngoingConditionsTickService ongoing, long epoch,
                     Function<NationId, Set<NationId>> allies) {
        tick(wars, warTypes, eventBus, claims, claimWeight, tierOf, config, broadcast,
                nationDirectory, ongoing, epoch, allies, id -> false);
    }

    /** Tick with a leaver predicate, using a treasury service backed by a no-op idempotency ledger. */
    public void tick(ComposableWarRegistry wars, WarTypeRegistry warTypes, DomainEventBus eventBus,
                     ClaimStore claims, ToIntBiFunction<ClaimKey, NationId> claimWeight, ToIntFunction<NationId> tierOf, WnGameplayConfig config,
                     Consumer<String> broadcast, NationDirectory nationDirectory,
                     OngoingConditionsTickService ongoing, long epoch,
                     Function<NationId, Set<NationId>> allies, Predicate<NationId> leaverPenaltyActive) {
        tick(wars, warTypes, eventBus, claims, claimWeight, tierOf, config, broadcast,
                nationDirectory, ongoing, epoch, allies, leaverPenaltyActive,
                new NationTreasuryService(EconomyIdempotencyLedger.NOOP));
    }

    /**
     * Full tick: as the shorter overloads, plus the leaver predicate passed to the
     * engines and the treasury service that treasury effects credit and debit through.
     */
    public void tick(ComposableWarRegistry wars, WarTypeRegistry warTypes, DomainEventBus eventBus,
                     ClaimStore claims, ToIntBiFunction<ClaimKey, NationId> claimWeight, ToIntFunction<NationId> tierOf, WnGameplayConfig config,
                     Consumer<String> broadcast, dev.zendenex.warringnations.nation.NationDirectory nationDirectory,
                     dev.zendenex.warringnations.war.composable.ongoing.OngoingConditionsTickService ongoing, long epoch,
                     Function<NationId, Set<NationId>> allies, java.util.function.Predicate<NationId> leaverPenaltyActive,
                     dev.zendenex.warringnations.nation.NationTreasuryService treasuryService) {
        AtomicInteger treasuryFxSeq = new AtomicInteger();
        TreasuryOps treasuryOps = (nationId, delta) -> {
            dev.zendenex.warringnations.nation.Nation nation = nationDirectory.findById(nationId).orElse(null);
            if (nation == null) {
                return java.util.List.of();
            }
            String referenceKey = "warfx:" + nationId + ":" + epoch + ":" + treasuryFxSeq.getAndIncrement();
            return delta >= 0L
                    ? treasuryService.credit(nation, delta, referenceKey, "composable war effect")
                    : treasuryService.debit(nation, -delta, referenceKey, "composable war effect");
        };
        for (ComposableWarState war : wars.allActive()) {
            List<DomainEvent> tickEvents = war.tick(config);
            eventBus.publishAll(tickEvents);
            for (DomainEvent event : tickEvents) {
                if (event instanceof ComposableWarEvents.NegotiationAutoResolved settled) {
                    // Timeout settlement: apply the carried terms through the bus.
                    eventBus.publishAll(dev.zendenex.warringnations.war.composable.negotiated.NegotiationSettlement
                            .apply(war, settled.terms(), claims, nationDirectory, ongoing, config, epoch));
                }
            }
            if (war.phase() == WarPhase.ENDED) {
                cleanup(war.id());
                wars.remove(war.id());
                continue;
            }
            if (war.phase() != WarPhase.ACTIVE) {
                continue;
            }
            java.util.Optional<WarTypeDefinition> typeOpt = warTypes.find(war.warTypeId());
            if (typeOpt.isEmpty()) {
                // Log once per war, not every tick: a broken reference would otherwise
                // spam the log forever. The war keeps idling and resolves on timeout.
                if (alreadyWarnedMissingType.add(war.id())) {
                    LOGGER.error("War {} references unknown war-type id '{}'; it will idle until its " +
                            "timeout resolves it (this is logged once per war, not every tick)",
                            war.id(), war.warTypeId());
                }
                continue;
            }
            WarTypeDefinition type = typeOpt.get();
            Map<String, Double> vars = variableStores.computeIfAbsent(war.id(), w -> new HashMap<>());
            Consumer<String> warnLog = w -> LOGGER.warn("[{}] {}", war.id(), w);
            try {
                if (type.scoringSource().equals(java.util.Optional.of(ScoringSource.CHUNK_PRESENCE))) {
                    eventBus.publishAll(chunkCaptureEngines.computeIfAbsent(war.id(), w -> new ComposableChunkCaptureEngine())
                        .tick(war, type, claims, claimWeight, tierOf, broadcast, vars, dispatcher, warnLog, leaverPenaltyActive,
                                protectedHomeOf(nationDirectory, config, war.defender())));
                } else if (type.scoringSource().equals(java.util.Optional.of(ScoringSource.OBJECTIVE_CAPTURE))) {
                    eventBus.publishAll(objectivesEngines.computeIfAbsent(war.id(), w -> new ComposableObjectivesEngine())
                        .tick(war, type, claims, claimWeight, tierOf, broadcast, vars, dispatcher, warnLog,
                                leaverPenaltyActive, protectedHomeOf(nationDirectory, config, war.defender())));
                } else if (type.scoringSource().equals(java.util.Optional.of(ScoringSource.SIEGE_RING_BREACH))) {
                    // SIEGE_RING_BREACH axis: handled by the siege engine, which also gets the ally lookup
                    eventBus.publishAll(siegeEngines.computeIfAbsent(war.id(), w -> new ComposableSiegeEngine())
                        .tick(war, type, claims, claimWeight, tierOf, broadcast, vars, dispatcher, warnLog,
                                allies, leaverPenaltyActive));
                } else if (type.scoringSource().equals(java.util.Optional.of(ScoringSource.TIER_DIFFERENTIAL))) {
                    // TIER_DIFFERENTIAL axis: the conquest engine, fed the vassalage tracker and epoch
                    eventBus.publishAll(conquestEngines.computeIfAbsent(war.id(), w -> new ComposableConquestEngine())
                        .tick(war, type, claims, claimWeight, tierOf, broadcast, vars, dispatcher, warnLog,
                                ongoing.vassalage(), epoch, leaverPenaltyActive,
                                protectedHomeOf(nationDirectory, config, war.defender())));
                } else if (type.scoringSource().equals(java.util.Optional.of(ScoringSource.KILLS))) {
                    // KILLS axis: the attrition engine reads the kill feed and
                    // runs under the real treasury ops.
                    eventBus.publishAll(attritionEngines.computeIfAbsent(war.id(), w -> new ComposableAttritionEngine())
                        .tick(war, type, claims, claimWeight, tierOf, killFeed, broadcast, vars, dispatcher,
                                warnLog, treasuryOps));
                } else if (type.scoringSource().equals(java.util.Optional.of(ScoringSource.TIME_HELD))) {
                    // TIME_HELD axis: handled by the negotiated engine.
                    eventBus.publishAll(negotiatedEngines.computeIfAbsent(war.id(), w -> new ComposableNegotiatedEngine())
                        .tick(war, type, claims, claimWeight, tierOf, broadcast, vars, dispatcher, warnLog));
                } else {
                    // Other scoring sources have no built-in engine: fire TICK so
                    // author rules run straight from the hook.
                    EffectContext ctx = new EffectContext(war, claims, broadcast, vars, Integer.MAX_VALUE,
                            name -> java.util.Optional.empty(), treasuryOps);
                    populateSystemVars(vars, tierOf, war);
                    dispatcher.dispatch(type, HookType.TICK, vars, ctx, warnLog);
                    eventBus.publishAll(ctx.drainEvents());
                }
            } catch (RuntimeException e) {
                if (alreadyWarnedTickFailure.add(war.id())) {
                    LOGGER.error("War {} (type '{}') failed this tick and will keep being skipped until " +
                            "fixed or it times out (this is logged once per war, not every tick): {}",
                            war.id(), war.warTypeId(), e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
                }
            }
            if (war.phase() == WarPhase.ENDED) { // the engine tick may have ended the war
                cleanup(war.id());
                wars.remove(war.id());
            }
        }
    }

    /** The siege engine for a war, if one exists. */
    public java.util.Optional<ComposableSiegeEngine> siegeEngineFor(WarId id) {
        return java.util.Optional.ofNullable(siegeEngines.get(id));
    }

    public java.util.Optional<ComposableObjectivesEngine> objectivesEngineFor(WarId id) {
        return java.util.Optional.ofNullable(objectivesEngines.get(id));
    }

    public java.util.Map<String, Double> variablesFor(WarId id) {
        return variableStores.computeIfAbsent(id, w -> new HashMap<>());
    }

    /** Read-only peek at the variable store for a war, if one exists (no side-effect creation). */
    public java.util.Optional<java.util.Map<String, Double>> peekVariables(WarId id) {
        return java.util.Optional.ofNullable(variableStores.get(id));
    }

    public java.util.Optional<ComposableChunkCaptureEngine> chunkCaptureEngineFor(WarId id) {
        return java.util.Optional.ofNullable(chunkCaptureEngines.get(id));
    }

    public java.util.Optional<ComposableConquestEngine> conquestEngineFor(WarId id) {
        return java.util.Optional.ofNullable(conquestEngines.get(id));
    }

    /** The attrition engine for a war, if one exists. */
    public java.util.Optional<ComposableAttritionEngine> attritionEngineFor(WarId id) {
        return java.util.Optional.ofNullable(attritionEngines.get(id));
    }

    /**
     * Restores a war's per-war tick state: a non-empty variable map is copied in and
     * each non-null engine is registered for the war.
     */
    public void restoreWarState(WarId id, java.util.Map<String, Double> variables,
                                ComposableChunkCaptureEngine chunkCaptureEngine,
                                ComposableObjectivesEngine objectivesEngine,
                                ComposableSiegeEngine siegeEngine,
                                ComposableConquestEngine conquestEngine,
                                ComposableAttritionEngine attritionEngine) {
        if (variables != null && !variables.isEmpty()) {
            variableStores.put(id, new HashMap<>(variables));
        }
        if (chunkCaptureEngine != null) {
            chunkCaptureEngines.put(id, chunkCaptureEngine);
        }
        if (objectivesEngine != null) {
            objectivesEngines.put(id, objectivesEngine);
        }
        if (siegeEngine != null) {
            siegeEngines.put(id, siegeEngine);
        }
        if (conquestEngine != null) {
            conquestEngines.put(id, conquestEngine);
        }
        if (attritionEngine != null) {
            attritionEngines.put(id, attritionEngine);
        }
    }

    /** Drop the per-war engines, variable stores and warning flags. */
    public void clearAllWarState() {
        chunkCaptureEngines.clear();
        objectivesEngines.clear();
        siegeEngines.clear();
        conquestEngines.clear();
        attritionEngines.clear();
        variableStores.clear();
        alreadyWarnedMissingType.clear();
        alreadyWarnedTickFailure.clear();
    }

    /** The hook dispatcher, for hook runs outside the tick. */
    public HookDispatcher dispatcher() {
        return dispatcher;
    }

    /**
     * Dispatches one hook of the given type outside the tick, returning the domain
     * events it produced for the caller to route.
     */
    public List<DomainEvent> dispatchStandaloneHook(ComposableWarState war, WarTypeDefinition type,
                                                    HookType hookType, ClaimStore claims,
                                                    NationDirectory nationDirectory, long hookSequence,
                                                    NationTreasuryService treasuryService, Consumer<String> broadcast) {
        Map<String, Double> vars = variableStores.computeIfAbsent(war.id(), w -> new HashMap<>());
        Consumer<String> warnLog = w -> LOGGER.warn("[{}] {}", war.id(), w);
        AtomicInteger treasuryFxSeq = new AtomicInteger();
        TreasuryOps treasuryOps = (nationId, delta) -> {
            dev.zendenex.warringnations.nation.Nation nation = nationDirectory.findById(nationId).orElse(null);
            if (nation == null) {
                return java.util.List.of();
            }
            String referenceKey = "warfx-cmd:" + hookType.name() + ":" + nationId + ":" + hookSequence + ":" + treasuryFxSeq.getAndIncrement();
            return delta >= 0L
                    ? treasuryService.credit(nation, delta, referenceKey, "composable war effect")
                    : treasuryService.debit(nation, -delta, referenceKey, "composable war effect");
        };
        EffectContext ctx = new EffectContext(war, claims, broadcast, vars, Integer.MAX_VALUE,
                name -> java.util.Optional.empty(), treasuryOps);
        dispatcher.dispatch(type, hookType, vars, ctx, warnLog);
        return ctx.drainEvents();
    }

    /** Forget all per-war state for a war that just ended (keyed by the stable {@link WarId}). */
    private void cleanup(WarId id) {
        chunkCaptureEngines.remove(id);
        objectivesEngines.remove(id);
        siegeEngines.remove(id);
        conquestEngines.remove(id);
        attritionEngines.remove(id);
        negotiatedEngines.remove(id);
        variableStores.remove(id);
        alreadyWarnedMissingType.remove(id);
        alreadyWarnedTickFailure.remove(id);
    }

    /**
     * Seeds the defender system variables into the runtime map before the TICK hook:
     * {@code tier} comes from the tier resolver, while {@code memberCount},
     * {@code level} and {@code claimCount} are fixed at 1.
     */
    private static void populateSystemVars(Map<String, Double> vars,
            ToIntFunction<dev.zendenex.warringnations.nation.NationId> tierOf,
            ComposableWarState war) {
        vars.put("tier", (double) tierOf.applyAsInt(war.defender()));
        vars.put("memberCount", 1.0);
        vars.put("level", 1.0);
        vars.put("claimCount", 1.0);
    }

    /** The chunk of the defender's home when home-claim protection is enabled, else null. */
    private static dev.zendenex.warringnations.claim.ClaimKey protectedHomeOf(dev.zendenex.warringnations.nation.NationDirectory nationDirectory, WnGameplayConfig config, dev.zendenex.warringnations.nation.NationId defender) {
        if (!config.protectHomeClaimFromCapture()) {
            return null;
        }
        return nationDirectory.findById(defender)
                .flatMap(dev.zendenex.warringnations.nation.Nation::home)
                .map(home -> dev.zendenex.warringnations.claim.ClaimKey.of(home.dimension(), home.blockX() >> 4, home.blockZ() >> 4))
                .orElse(null);
    }

    /**
     * Per-war runtime score-variable store keyed by {@link WarId}. Returned by reference
     * and mutated in place through {@link #variablesFor}.
     */
    private final Map<WarId, Map<String, Double>> variableStores = new HashMap<>();

    /** Per-war TIME_HELD axis engines keyed by {@link WarId}; dropped when the war ends. */
    private final Map<WarId, ComposableNegotiatedEngine> negotiatedEngines = new HashMap<>();

    /** War ids whose tick failure has already been logged, so a broken war warns once instead of every tick forever. */
    private final Set<WarId> alreadyWarnedTickFailure = new HashSet<>();
}
