package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;

/**
 * Domain events returned by {@link CapitalStore} for a capital change.
 *
 * <p>Each capital has its own small lifecycle – designated (first time or moved
 * to a new chunk), renamed, or cleared – and each transition gets a distinct
 * event so a subscriber can react looking just at the class without inspecting
 * the payload.
 */
public final class CapitalEvents {

    /**
     * Holder for the capital event records only. The private constructor blocks instances. Each
     * record compares by value, so two events with the same fields are equal, and a subscriber can
     * tell a move, a rename and a clear apart from the record type alone.
     */
    private CapitalEvents() {}

    /**
     * A nation designated a capital chunk. Fires both when the nation had no
     * capital before and when the capital was relocated to a different owned
     * chunk – {@link #oldChunk} carries the previous seat (which is cleared as
     * part of the same call).
     */
    public record Designated(
            NationId nationId,
            String name,
            ClaimKey chunk,
            ClaimKey oldChunk  // null when the nation had no capital before
    ) implements DomainEvent {}

    /** A nation renamed its existing capital marker (without moving it). */
    public record Renamed(
            NationId nationId,
            String oldName,
            String newName
    ) implements DomainEvent {}

    /**
     * The capital was cleared – voluntarily, or involuntarily (ownership change
     * of the seat chunk, nation removal). {@link #voluntary} disambiguates the two.
     */
    public record Cleared(
            NationId nationId,
            String name,
            ClaimKey chunk,
            boolean voluntary
    ) implements DomainEvent {}
}
