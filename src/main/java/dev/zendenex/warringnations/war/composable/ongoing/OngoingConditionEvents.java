package dev.zendenex.warringnations.war.composable.ongoing;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;

import java.util.Set;

/**
 * Lifecycle events for the ongoing (post-war) conditions: tribute, vassalage, and DMZ.
 */
public final class OngoingConditionEvents {

    /**
     * Holder for the event records only; it is never instantiated.
     */
    private OngoingConditionEvents() {
    }

    /** {@code percent} of the payer's treasury is charged periodically until {@code endTick}. */
    public record TributeImposed(NationId payer, NationId beneficiary, int percent, long endTick) implements DomainEvent {
    }

    /** One charge moved {@code amount} from {@code payer}'s treasury to {@code beneficiary}. */
    public record TributeCharged(NationId payer, NationId beneficiary, long amount) implements DomainEvent {
    }

    /**
     * Emitted when the deadline is reached, and also when the payer can no longer be found at a
     * due charge.
     */
    public record TributeEnded(NationId payer, NationId beneficiary) implements DomainEvent {
    }

    /** {@code vassal} is vassalized by {@code overlord} until {@code endTick}. */
    public record VassalageImposed(NationId vassal, NationId overlord, long endTick) implements DomainEvent {
    }

    /**
     * Emitted once per vassal whose endTick has been reached.
     */
    public record VassalageEnded(NationId vassal, NationId overlord) implements DomainEvent {
    }

    /**
     * The chunks are a copy of the set passed to establish, taken at that moment.
     */
    public record DmzEstablished(Set<ClaimKey> chunks, long endTick) implements DomainEvent {
    }

    /**
     * Groups every chunk that expired on the same tick.
     */
    public record DmzEnded(Set<ClaimKey> chunks) implements DomainEvent {
    }
}
