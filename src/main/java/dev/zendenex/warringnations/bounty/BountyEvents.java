package dev.zendenex.warringnations.bounty;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.UUID;

/** Domain events for bounty lifecycle. */
public final class BountyEvents {
    /**
     * Holder for the bounty event records; not instantiable. Posted carries only the newly posted
     * amount, not the running total on the target.
     */
    private BountyEvents() {
    }

    /** A bounty was posted (amount is the newly posted amount). */
    public record Posted(
            UUID targetPlayer, NationId posterNation, long amount
    ) implements DomainEvent {
    }

    /** A poster nation withdrew its bounty. */
    public record Cancelled(
            UUID targetPlayer, NationId posterNation, long refundedAmount
    ) implements DomainEvent {
    }

    /** The killer collected all bounties on the target. */
    public record Claimed(
            UUID targetPlayer, UUID killer, long totalAmount
    ) implements DomainEvent {
    }
}
