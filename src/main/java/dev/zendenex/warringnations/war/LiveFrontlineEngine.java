/*
 * Moves one war forward by one server tick and returns the domain events this produced. The war's
 * model decides what happens. Presence comes from the caller's capture-size function: a nation
 * counts as present on a chunk when that size is above 0. Chunk capture and conquest run per-chunk
 * timers in the shared CaptureStore and move ownership through ClaimStore. Objectives uses the
 * same timers on the session's objective chunks, siege moves the session's siege counter, and
 * attrition and negotiated give periodic points for presence on enemy land. Each capturing loop
 * stops early once a score award takes the session out of ACTIVE.
 */
package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.nation.NationHome;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.ToIntBiFunction;

public final class LiveFrontlineEngine {
    private final ClaimStore claims;
    private final CaptureStore captures;

    /**
     * Presence scoring runs only on ticks where ticksElapsed is a multiple of this, so ticks 0, 20
     * and 40 score and ticks 1 to 19 do not.
     */
    static final int ATTRITION_SCORE_INTERVAL = 20;

    public LiveFrontlineEngine(ClaimStore claims, CaptureStore captures) {
        this.claims = claims;
        this.captures = captures;
    }

    /**
     * Only ACTIVE sessions do anything. The switch expression covers every model, so a new
     * WarModel constant will not compile until it gets a case here.
     */
    public List<DomainEvent> tick(WarSession session, WnGameplayConfig config, ToIntBiFunction<ClaimKey, NationId> captureSize) {
        if (session.phase() != WarPhase.ACTIVE) return List.of();
        BiFunction<ClaimKey, NationId, Boolean> presence =
                (chunk, nation) -> captureSize.applyAsInt(chunk, nation) > 0;
        return switch (session.model()) {
            case CHUNK_CAPTURE -> tickChunkCapture(session, config, presence);
            case OBJECTIVES -> tickObjectives(session, config, presence);
            case SIEGE -> tickSiege(session, config, presence);
            case CONQUEST -> tickConquest(session, config, presence);
            case NEGOTIATED -> tickNegotiated(session, config, presence);
            case ATTRITION -> tickAttrition(session, config, presence);
        };
    }

    private List<DomainEvent> tickAttrition(WarSession session, WnGameplayConfig config,
            BiFunction<ClaimKey, NationId, Boolean> presence) {
        return accruePresenceScore(session, config, presence);
    }

    private List<DomainEvent> tickNegotiated(WarSession session, WnGameplayConfig config,
            BiFunction<ClaimKey, NationId, Boolean> presence) {
        return accruePresenceScore(session, config, presence);
    }

    /**
     * Counts chunks, not players. Each enemy chunk where this side is present adds one unit,
     * however many members stand there.
     */
    private List<DomainEvent> accruePresenceScore(WarSession session, WnGameplayConfig config,
            BiFunction<ClaimKey, NationId, Boolean> presence) {
        if (session.ticksElapsed() % ATTRITION_SCORE_INTERVAL != 0) return List.of();
        List<DomainEvent> events = new ArrayList<>();
        NationId atk = session.attacker();
        NationId def = session.defender();
        // A negative config value is clamped to 0, and 0 turns scoring off completely.
        int ppt = Math.max(0, config.attritionPointsPerTick());
        if (ppt == 0) return events;
        int attackerOnDef = 0;
        int defenderOnAtk = 0;
        // Example: the attacker is present on 3 defender chunks and ppt is 2, so the attacker is
        // awarded 6 points.
        for (ClaimKey c : claims.claimsFor(def)) if (presence.apply(c, atk)) attackerOnDef++;
        for (ClaimKey c : claims.claimsFor(atk)) if (presence.apply(c, def)) defenderOnAtk++;
        if (attackerOnDef > 0) events.addAll(session.awardScore(atk, attackerOnDef * ppt, config));
        // The attacker is scored first. If that award ends the war, the defender gets nothing on
        // the same tick.
        if (defenderOnAtk > 0 && session.phase() == WarPhase.ACTIVE) {
            events.addAll(session.awardScore(def, defenderOnAtk * ppt, config));
        }
        return events;
    }

    private List<DomainEvent> tickConquest(WarSession session, WnGameplayConfig config,
            BiFunction<ClaimKey, NationId, Boolean> presence) {
        List<DomainEvent> events = new ArrayList<>();
        NationId atk = session.attacker();
        NationId def = session.defender();
        int capTicks = config.captureTicksBase();
        // The award uses the attacker's tier weight and a per-chunk score scaled by the defender's tier weight;
        // both are floored at 1 so wars without tiers still score.
        int mass = Math.max(1, session.attackerTierWeight());
        // Example: conquestScoreBase 5 and defender weight 3 give 15 per chunk. A base of 0 or
        // less still yields 1 because of the outer max.
        int scorePerChunk = Math.max(1, config.conquestScoreBase() * Math.max(1, session.defenderTierWeight()));
        // The loop runs over a copy, so it is not disturbed if claims.capture changes the
        // defender's claim set partway through.
        for (ClaimKey claim : new HashSet<>(claims.claimsFor(def))) {
            if (!presence.apply(claim, atk)) {
                // When the attacker leaves, only a timer the attacker owns is cancelled; a timer
                // belonging to another nation is left running.
                captures.get(claim).filter(p -> p.capturer().equals(atk)).ifPresent(p -> {
                    captures.cancel(claim);
                    events.add(new CaptureEvents.ChunkCaptureInterrupted(session.id(), claim, atk));
                });
                continue;
            }
            // An existing timer is kept even if another nation started it. advance still ticks it,
            // and the capturer check below stops a foreign timer's completion from counting here.
            if (!captures.isOngoing(claim)) {
                captures.start(claim, atk, capTicks);
                events.add(new CaptureEvents.ChunkCaptureStarted(session.id(), claim, atk, def));
            }
            CaptureProgress p = captures.advance(claim);
            events.add(new CaptureEvents.ChunkCaptureProgress(session.id(), claim, p.ticks(), p.ticksRequired()));
            if (p.isComplete() && p.capturer().equals(atk)) {
                captures.cancel(claim);
                events.addAll(claims.capture(claim, atk));
                events.add(new CaptureEvents.ChunkCaptureDone(session.id(), claim, def, atk));
                // This uses the overload that takes the attacker weight and the per-chunk score
                // instead of the config.
                events.addAll(session.awardScore(atk, mass, scorePerChunk));
                if (session.phase() != WarPhase.ACTIVE) break;
            }
        }
        return events;
    }

    /**
     * Works in two passes. The first covers attacker captures of defender chunks; the second
     * mirrors it for defender captures of attacker chunks, and runs only if the war is still
     * ACTIVE. Each finished capture hands the chunk over in ClaimStore and gives the capturer one
     * point through the config overload.
     */
    private List<DomainEvent> tickChunkCapture(WarSession session, WnGameplayConfig config,
            BiFunction<ClaimKey, NationId, Boolean> presence) {
        List<DomainEvent> events = new ArrayList<>();
        NationId atk = session.attacker();
        NationId def = session.defender();
        int capTicks = config.captureTicksBase();
        // The loop runs over a copy, so it is not disturbed if claims.capture changes the
        // defender's claim set partway through.
        for (ClaimKey claim : new HashSet<>(claims.claimsFor(def))) {
            if (!presence.apply(claim, atk)) {
                captures.get(claim).filter(p -> p.capturer().equals(atk)).ifPresent(p -> {
                    captures.cancel(claim);
                    events.add(new CaptureEvents.ChunkCaptureInterrupted(session.id(), claim, atk));
                });
                continue;
            }
            if (!captures.isOngoing(claim)) {
                captures.start(claim, atk, capTicks);
                events.add(new CaptureEvents.ChunkCaptureStarted(session.id(), claim, atk, def));
            }
            CaptureProgress p = captures.advance(claim);
            events.add(new CaptureEvents.ChunkCaptureProgress(session.id(), claim, p.ticks(), p.ticksRequired()));
            if (p.isComplete() && p.capturer().equals(atk)) {
                captures.cancel(claim);
                events.addAll(claims.capture(claim, atk));
                events.add(new CaptureEvents.ChunkCaptureDone(session.id(), claim, def, atk));
                events.addAll(session.awardScore(atk, 1, config));
                if (session.phase() != WarPhase.ACTIVE) break;
            }
        }
        // Skipped once the first pass has ended the war, so no counter-captures happen after the
        // result is decided.
        if (session.phase() != WarPhase.ACTIVE) return events;
        for (ClaimKey claim : new HashSet<>(claims.claimsFor(atk))) {
            if (presence.apply(claim, def)) {
                if (!captures.isOngoing(claim)) {
                    captures.start(claim, def, capTicks);
                    events.add(new CaptureEvents.ChunkCaptureStarted(session.id(), claim, def, atk));
                }
                CaptureProgress p = captures.advance(claim);
                events.add(new CaptureEvents.ChunkCaptureProgress(session.id(), claim, p.ticks(), p.ticksRequired()));
                if (p.isComplete() && p.capturer().equals(def)) {
                    captures.cancel(claim);
                    events.addAll(claims.capture(claim, def));
                    events.add(new CaptureEvents.ChunkCaptureDone(session.id(), claim, atk, def));
                    events.addAll(session.awardScore(def, 1, config));
                    if (session.phase() != WarPhase.ACTIVE) break;
                }
            } else {
                // Mirrors the first pass: when the defender leaves, only the defender's own timer
                // is cancelled.
                captures.get(claim).filter(p -> p.capturer().equals(def)).ifPresent(p -> {
                    captures.cancel(claim);
                    events.add(new CaptureEvents.ChunkCaptureInterrupted(session.id(), claim, def));
                });
            }
        }
        return events;
    }

    /**
     * Only the attacker's presence on the defender home's chunk matters. Presence increments the
     * siege counter and absence decrements it; the defender's presence has no effect. A session
     * without a home produces no events.
     */
    private List<DomainEvent> tickSiege(WarSession session, WnGameplayConfig config, BiFunction<ClaimKey, NationId, Boolean> presence) {
        NationHome home = session.defenderHome();
        if (home == null) return List.of();
        ClaimKey homeClaim = ClaimKey.of(home.dimension(), home.chunkX(), home.chunkZ());
        boolean attOnHome = presence.apply(homeClaim, session.attacker());
        return attOnHome ? new ArrayList<>(session.incrementSiegeTicks(config)) : new ArrayList<>(session.decrementSiegeTicks());
    }

    private List<DomainEvent> tickObjectives(WarSession session, WnGameplayConfig config,
            BiFunction<ClaimKey, NationId, Boolean> presence) {
        List<DomainEvent> events = new ArrayList<>();
        NationId attacker = session.attacker();
        NationId defender = session.defender();
        int capTicks = config.captureTicksBase();
        Map<ClaimKey, NationId> objectives = session.objectives();
        if (objectives.isEmpty()) return List.of();

        boolean captured = false;
        // The loop runs over a copy because captureObjective changes the session's map during the
        // loop.
        for (Map.Entry<ClaimKey, NationId> entry : new HashMap<>(objectives).entrySet()) {
            ClaimKey chunk = entry.getKey();
            NationId currentOwner = entry.getValue();
            // The capturer is whichever side does not hold the chunk. An owner that is neither
            // side, for example a third-party claim owner recorded at placement, makes the
            // attacker the capturer.
            NationId capturer = currentOwner.equals(attacker) ? defender : attacker;

            if (!presence.apply(chunk, capturer)) {
                // Unlike the other models, this cancels any ongoing timer on the chunk whoever
                // started it, and the event names the capturer computed above.
                if (captures.isOngoing(chunk)) {
                    captures.cancel(chunk);
                    events.add(new CaptureEvents.ChunkCaptureInterrupted(session.id(), chunk, capturer));
                }
                continue;
            }
            if (!captures.isOngoing(chunk)) {
                captures.start(chunk, capturer, capTicks);
                events.add(new CaptureEvents.ChunkCaptureStarted(session.id(), chunk, capturer, currentOwner));
            }
            CaptureProgress p = captures.advance(chunk);
            events.add(new CaptureEvents.ChunkCaptureProgress(session.id(), chunk, p.ticks(), p.ticksRequired()));

            // There is no capturer check here, so a completed timer hands the objective to the
            // computed capturer.
            if (p.isComplete()) {
                captures.cancel(chunk);
                session.captureObjective(chunk, capturer);
                captured = true;
                events.add(new CaptureEvents.ChunkCaptureDone(session.id(), chunk, currentOwner, capturer));
                events.addAll(session.awardScore(capturer, 1, Integer.MAX_VALUE));
                if (session.phase() != WarPhase.ACTIVE) break;
            }
        }

        // The map is read again after the loop so it reflects the new owners.
        Map<ClaimKey, NationId> remaining = session.objectives();
        // The win check runs only on ticks where at least one objective changed hands.
        if (!captured) return events;
        // The war ends once every remaining objective belongs to one side. For example, 3
        // objectives all held by the attacker give ATTACKER_WON.
        if (!remaining.isEmpty() && remaining.values().stream().allMatch(attacker::equals)) {
            events.addAll(session.end(WarEndReason.ATTACKER_WON));
        } else if (!remaining.isEmpty() && remaining.values().stream().allMatch(defender::equals)) {
            events.addAll(session.end(WarEndReason.DEFENDER_WON));
        }
        return events;
    }
}
