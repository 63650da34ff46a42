package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.WnGameplayConfig;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.nation.NationHome;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.ToIntBiFunction;

/**
 * Orchestrator for active war conflict zones. Ticked once per active war
 * session.
 *
 * <p>Each model has its own logic. Order of operations inside each tick:
 * <ol>
 *   <li>Scan for enemy chunks the attacker is present in
 *   <li>Advance / start / cancel in-progress captures
 *   <li>Accumulate points
 *   <li>End the war where a model decides it → {@link WarSession#end}
 * </ol>
 *
 * <p>The engine emits {@link CaptureEvents} and {@link WarEvents} which
 * are forwarded to the {@link dev.zendenex.nationsandwars.api.DomainEventBus}.
 */
public final class LiveFrontlineEngine {

    /**
     * Both stores are shared and mutated during a tick: captures start, advance and cancel, and
     * claims flip owner.
     */
    private final ClaimStore claims;
    private final CaptureStore captures;

    /** Ticks between presence score awards. */
    static final int ATTRITION_SCORE_INTERVAL = 20; // 1 second at 20 TPS

    public LiveFrontlineEngine(ClaimStore claims, CaptureStore captures) {
        this.claims = claims;
        this.captures = captures;
    }

    /**
     * Called each server tick for one active war session. Returns domain
     * events to publish — caller is responsible for forwarding them.
     *
     * @param session the active war
     * @param config  gameplay config (capture ticks, etc.)
     * @param hasPresence returns the number of players from {nation}
     *                    standing in the given chunk
     */
    public List<DomainEvent> tick(WarSession session, WnGameplayConfig config,
                                  ToIntBiFunction<ClaimKey, NationId> hasPresence) {
        // Only ACTIVE sessions are ticked. DECLARED and PEACE_NEGOTIATION return no events and
        // leave in-progress captures untouched, so they resume when the war is ACTIVE again.
        if (session.phase() != WarPhase.ACTIVE) return List.of();

        // Convert the ToIntBiFunction (count of players) to a boolean "has presence".
        BiFunction<ClaimKey, NationId, Boolean> hasPresenceBool =
                (key, nation) -> hasPresence.applyAsInt(key, nation) > 0;

        // This switch expression has no default, so a new WarModel constant will not compile until
        // it gets a case here.
        return switch (session.model()) {
            case CHUNK_CAPTURE -> tickChunkCapture(session, config, hasPresenceBool);
            case ATTRITION     -> tickAttrition(session, config, hasPresenceBool);
            case CONQUEST      -> tickConquest(session, config, hasPresenceBool);
            case SIEGE         -> tickSiege(session, config, hasPresenceBool);
            case OBJECTIVES    -> tickObjectives(session, config, hasPresenceBool);
            case NEGOTIATED    -> tickNegotiated(session, config, hasPresenceBool);
        };
    }

    // -------------------------------------------------------------------------
    // Attrition — periodic points for presence in enemy chunks
    // -------------------------------------------------------------------------

    private List<DomainEvent> tickAttrition(WarSession s, WnGameplayConfig cfg,
                                            BiFunction<ClaimKey, NationId, Boolean> hasPresence) {
        return accruePresenceScore(s, cfg, hasPresence);
    }

    // -------------------------------------------------------------------------
    // Negotiated — war score accrues from presence in enemy chunks
    // -------------------------------------------------------------------------

    private List<DomainEvent> tickNegotiated(WarSession s, WnGameplayConfig cfg,
                                             BiFunction<ClaimKey, NationId, Boolean> hasPresence) {
        return accruePresenceScore(s, cfg, hasPresence);
    }

    /**
     * Shared periodic presence-scoring used by the non-capture models: every
     * {@link #ATTRITION_SCORE_INTERVAL} ticks, award points to each side for
     * every enemy chunk it currently holds presence in. Defender points only
     * accrue while the war is still active after the attacker's award.
     */
    private List<DomainEvent> accruePresenceScore(WarSession s, WnGameplayConfig cfg,
                                                  BiFunction<ClaimKey, NationId, Boolean> hasPresence) {
        // Scoring runs only on ticks divisible by the interval: 0, 20, 40 and so on. At 20 TPS
        // that is once a second, and tick 0 scores too.
        if (s.ticksElapsed() % ATTRITION_SCORE_INTERVAL != 0) return List.of();
        List<DomainEvent> events = new ArrayList<>();
        NationId attacker = s.attacker();
        NationId defender = s.defender();
        // A negative config value is clamped to 0, and 0 turns scoring off before any chunk is
        // scanned.
        int pts = Math.max(0, cfg.attritionPointsPerTick());
        if (pts == 0) return events;

        int attackerScore = 0;
        int defenderScore = 0;
        // Each occupied enemy chunk counts once, however many players stand in it. For example, 3
        // occupied chunks at 2 points give 6.
        for (ClaimKey chunk : claims.claimsFor(defender)) {
            if (hasPresence.apply(chunk, attacker)) attackerScore += pts;
        }
        for (ClaimKey chunk : claims.claimsFor(attacker)) {
            if (hasPresence.apply(chunk, defender)) defenderScore += pts;
        }

        // The attacker is awarded first. Its award can end the war, which is why the defender
        // award checks the phase again.
        if (attackerScore > 0)
            events.addAll(s.awardScore(attacker, attackerScore, cfg));
        if (defenderScore > 0 && s.phase() == WarPhase.ACTIVE)
            events.addAll(s.awardScore(defender, defenderScore, cfg));

        return events;
    }

    // -------------------------------------------------------------------------
    // Conquest — tier-weighted score for each annexed chunk
    // -------------------------------------------------------------------------

    private List<DomainEvent> tickConquest(WarSession s, WnGameplayConfig cfg,
                                           BiFunction<ClaimKey, NationId, Boolean> hasPresence) {
        List<DomainEvent> events = new ArrayList<>();
        NationId attacker = s.attacker();
        NationId defender = s.defender();
        // Capture time here is the plain base tick count. Tier weights affect only the score.
        int baseTicks = cfg.captureTicksBase();
        // Each nation's war-might is its progression-tier weight. The attacker's
        // weight is the score awarded per captured chunk; the defender's weight
        // scales the conquest score base passed along with it.
        int attackerWeight = Math.max(1, s.attackerTierWeight());
        // Both factors are floored at 1, so each capture is worth at least 1 even if
        // conquestScoreBase is 0 or negative. For example, base 5 with defender weight 3 gives 15
        // per chunk.
        int scorePerChunk = Math.max(1, cfg.conquestScoreBase() * Math.max(1, s.defenderTierWeight()));

        // Snapshot defender chunks to avoid ConcurrentModification.
        Set<ClaimKey> defenderChunks = new HashSet<>(claims.claimsFor(defender));

        for (ClaimKey chunk : defenderChunks) {
            // Only the attacker's own capture is interrupted. A capture held by any other nation
            // keeps its progress.
            if (!hasPresence.apply(chunk, attacker)) {
                // Attacker left — cancel their in-progress capture.
                captures.get(chunk).filter(p -> p.capturer().equals(attacker))
                        .ifPresent(p -> {
                            captures.cancel(chunk);
                            events.add(new CaptureEvents.ChunkCaptureInterrupted(s.id(), chunk, attacker));
                        });
                continue;
            }

            // Start capture if not already.
            if (!captures.isOngoing(chunk)) {
                captures.start(chunk, attacker, baseTicks);
                events.add(new CaptureEvents.ChunkCaptureStarted(s.id(), chunk, attacker, defender));
            }

            CaptureProgress prog = captures.advance(chunk);
            events.add(new CaptureEvents.ChunkCaptureProgress(s.id(), chunk, prog.ticks(), prog.ticksRequired()));

            if (prog.isComplete() && prog.capturer().equals(attacker)) {
                // The capture record is cleared before the claim flips, so no completed progress
                // outlives the capture.
                captures.cancel(chunk);
                events.addAll(claims.capture(chunk, attacker));
                events.add(new CaptureEvents.ChunkCaptureDone(s.id(), chunk, defender, attacker));
                events.addAll(s.awardScore(attacker, attackerWeight, scorePerChunk));
                // Stop as soon as the award ends the war, so no further chunks are captured or
                // advanced.
                if (s.phase() != WarPhase.ACTIVE) break;
            }
        }
        return events;
    }

    // -------------------------------------------------------------------------
    // Chunk capture — one presence timer per conflict chunk (bidirectional)
    // -------------------------------------------------------------------------

    private List<DomainEvent> tickChunkCapture(WarSession s, WnGameplayConfig cfg,
                                               BiFunction<ClaimKey, NationId, Boolean> hasPresence) {
        List<DomainEvent> events = new ArrayList<>();
        NationId attacker = s.attacker();
        NationId defender = s.defender();
        // Both directions use the same capture time.
        int ticksRequired = cfg.captureTicksBase();

        // Phase 1: attacker presses into enemy chunks and flips them.
        Set<ClaimKey> defenderChunks = new HashSet<>(claims.claimsFor(defender));
        for (ClaimKey chunk : defenderChunks) {
            if (!hasPresence.apply(chunk, attacker)) {
                captures.get(chunk).filter(p -> p.capturer().equals(attacker))
                        .ifPresent(p -> {
                            captures.cancel(chunk);
                            events.add(new CaptureEvents.ChunkCaptureInterrupted(s.id(), chunk, attacker));
                        });
                continue;
            }
            if (!captures.isOngoing(chunk)) {
                captures.start(chunk, attacker, ticksRequired);
                events.add(new CaptureEvents.ChunkCaptureStarted(s.id(), chunk, attacker, defender));
            }
            CaptureProgress prog = captures.advance(chunk);
            events.add(new CaptureEvents.ChunkCaptureProgress(s.id(), chunk, prog.ticks(), prog.ticksRequired()));
            if (prog.isComplete() && prog.capturer().equals(attacker)) {
                captures.cancel(chunk);
                events.addAll(claims.capture(chunk, attacker));
                events.add(new CaptureEvents.ChunkCaptureDone(s.id(), chunk, defender, attacker));
                events.addAll(s.awardScore(attacker, 1, cfg));
                // Returning here keeps Phase 2 from running on a war that just ended.
                if (s.phase() != WarPhase.ACTIVE) return events;
            }
        }

        if (s.phase() != WarPhase.ACTIVE) return events;

        // Phase 2: defender may take attacker chunks. The attacker's chunk list is
        // snapshotted after Phase 1, so chunks captured this tick are included.
        for (ClaimKey chunk : new HashSet<>(claims.claimsFor(attacker))) {
            // A chunk flipped to the attacker earlier in this tick can be contested back at once
            // if defenders stand in it.
            if (hasPresence.apply(chunk, defender)) {
                if (!captures.isOngoing(chunk)) {
                    captures.start(chunk, defender, ticksRequired);
                    events.add(new CaptureEvents.ChunkCaptureStarted(s.id(), chunk, defender, attacker));
                }
                CaptureProgress prog = captures.advance(chunk);
                events.add(new CaptureEvents.ChunkCaptureProgress(s.id(), chunk, prog.ticks(), prog.ticksRequired()));
                if (prog.isComplete() && prog.capturer().equals(defender)) {
                    captures.cancel(chunk);
                    events.addAll(claims.capture(chunk, defender));
                    events.add(new CaptureEvents.ChunkCaptureDone(s.id(), chunk, attacker, defender));
                    events.addAll(s.awardScore(defender, 1, cfg));
                    if (s.phase() != WarPhase.ACTIVE) return events;
                }
            } else {
                // Only the defender's capture is interrupted. An attacker-held record on the
                // attacker's own chunk is left alone.
                captures.get(chunk).filter(p -> p.capturer().equals(defender))
                        .ifPresent(p -> {
                            captures.cancel(chunk);
                            events.add(new CaptureEvents.ChunkCaptureInterrupted(s.id(), chunk, defender));
                        });
            }
        }
        return events;
    }

    // -------------------------------------------------------------------------
    // Siege — attacker holds defender's home chunk
    // -------------------------------------------------------------------------

    private List<DomainEvent> tickSiege(WarSession s, WnGameplayConfig cfg,
                                        BiFunction<ClaimKey, NationId, Boolean> hasPresence) {
        NationHome targetHome = s.defenderHome();
        // Without a defender home, a siege neither progresses nor decays, and no events are
        // emitted.
        if (targetHome == null) return List.of();

        ClaimKey homeChunk = ClaimKey.of(
                targetHome.dimension(), targetHome.chunkX(), targetHome.chunkZ());

        // One attacker player in the home chunk is enough to add a siege tick. Any tick without
        // one removes a tick instead.
        if (hasPresence.apply(homeChunk, s.attacker())) {
            return new ArrayList<>(s.incrementSiegeTicks(cfg));
        } else {
            return new ArrayList<>(s.decrementSiegeTicks());
        }
    }

    // -------------------------------------------------------------------------
    // Objectives — capture specific banner chunks
    // -------------------------------------------------------------------------

    private List<DomainEvent> tickObjectives(WarSession s, WnGameplayConfig cfg,
                                             BiFunction<ClaimKey, NationId, Boolean> hasPresence) {
        List<DomainEvent> events = new ArrayList<>();
        NationId attacker = s.attacker();
        NationId defender = s.defender();
        int ticksRequired = cfg.captureTicksBase();

        Map<ClaimKey, NationId> objectives = s.objectives();
        if (objectives.isEmpty()) return List.of();

        boolean captured = false;
        // Snapshot objective chunks — we may mutate the map in captureObjective.
        for (Map.Entry<ClaimKey, NationId> entry : new HashMap<>(objectives).entrySet()) {
            ClaimKey chunk = entry.getKey();
            NationId currentOwner = entry.getValue();
            // The contesting side is always the opposite of the current owner. Any owner other
            // than the attacker, including a third nation, is contested by the attacker.
            NationId newOwner = currentOwner.equals(attacker) ? defender : attacker;

            if (!hasPresence.apply(chunk, newOwner)) {
                // Unlike the other models, any ongoing capture on the chunk is cancelled here
                // whoever holds it, and the interruption is reported for the contesting side.
                if (captures.isOngoing(chunk)) {
                    captures.cancel(chunk);
                    events.add(new CaptureEvents.ChunkCaptureInterrupted(s.id(), chunk, newOwner));
                }
                continue;
            }

            if (!captures.isOngoing(chunk)) {
                captures.start(chunk, newOwner, ticksRequired);
                events.add(new CaptureEvents.ChunkCaptureStarted(s.id(), chunk, newOwner, currentOwner));
            }

            CaptureProgress prog = captures.advance(chunk);
            events.add(new CaptureEvents.ChunkCaptureProgress(s.id(), chunk, prog.ticks(), prog.ticksRequired()));

            // Completion is not checked against the capturer, so whoever's progress completes, the
            // objective goes to newOwner.
            if (prog.isComplete()) {
                captures.cancel(chunk);
                s.captureObjective(chunk, newOwner);
                captured = true;
                events.add(new CaptureEvents.ChunkCaptureDone(s.id(), chunk, currentOwner, newOwner));
                events.addAll(s.awardScore(newOwner, 1, Integer.MAX_VALUE));
                if (s.phase() != WarPhase.ACTIVE) break;
            }
        }

        // Check victory all-objectives.
        Map<ClaimKey, NationId> remaining = s.objectives();
        // Victory is checked only on ticks where an objective changed hands. A non-empty map held
        // entirely by one side ends the war.
        if (!captured) return events;
        if (!remaining.isEmpty() && remaining.values().stream().allMatch(attacker::equals)) {
            events.addAll(s.end(WarEndReason.ATTACKER_WON));
        } else if (!remaining.isEmpty() && remaining.values().stream().allMatch(defender::equals)) {
            events.addAll(s.end(WarEndReason.DEFENDER_WON));
        }

        return events;
    }
}
