/*
 * Domain events for a war chunk capture: its start with capturer and defender, progress in ticks
 * against the required count, completion naming the old owner and the capturer, and interruption.
 * A separate event carries updated attacker and defender scores for a war.
 */
package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationId;

public final class CaptureEvents {

    private CaptureEvents() {}

    public record ChunkCaptureStarted(WarId warId, ClaimKey chunk, NationId capturer, NationId defender)
            implements DomainEvent {}

    public record ChunkCaptureProgress(WarId warId, ClaimKey chunk, int ticks, int ticksRequired)
            implements DomainEvent {}

    public record ChunkCaptureDone(WarId warId, ClaimKey chunk, NationId oldOwner, NationId capturer)
            implements DomainEvent {}

    public record ChunkCaptureInterrupted(WarId warId, ClaimKey chunk, NationId capturer)
            implements DomainEvent {}

    public record WarScoreChanged(WarId warId, int attackerScore, int defenderScore) implements DomainEvent {}
}
