package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;

/**
 * Domain events of the chunk-capture machine.
 */
public final class CaptureEvents {

    /**
     * This class only groups the capture event records and is never instantiated. Because the
     * events are records, two events with equal components compare equal.
     */
    private CaptureEvents() {
    }

    /** A capture of a specific chunk began against {@code defender}'s land. */
    public record ChunkCaptureStarted(WarId warId, ClaimKey chunk, NationId capturer,
                                      NationId defender) implements DomainEvent {
    }

    /** {@code ticks} of the {@code ticksRequired} needed has been completed. */
    public record ChunkCaptureProgress(WarId warId, ClaimKey chunk, int ticks,
                                       int ticksRequired) implements DomainEvent {
    }

    /** A capture finished and {@code chunk} passed from {@code oldOwner} to {@code capturer}. */
    public record ChunkCaptureDone(WarId warId, ClaimKey chunk, NationId oldOwner,
                                   NationId capturer) implements DomainEvent {
    }

    /** An in-progress capture of {@code chunk} was interrupted. */
    public record ChunkCaptureInterrupted(WarId warId, ClaimKey chunk,
                                          NationId capturer) implements DomainEvent {
    }

    /** The war's attacker and defender scores changed. */
    public record WarScoreChanged(WarId warId, int attackerScore,
                                  int defenderScore) implements DomainEvent {
    }
}
