package dev.zendenex.warringnations.claim;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.DomainEventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Drains queued claim releases in bounded batches, unclaiming each chunk only if the queued
 * nation still owns it.
 */
public final class ClaimReleaseService {
    /** Chunks released per tick by default. */
    public static final int DEFAULT_CHUNKS_PER_TICK = 5;

    /** Drain up to {@link #DEFAULT_CHUNKS_PER_TICK} queued releases into the claim store. */
    public void tick(PendingClaimReleaseQueue queue, ClaimStore claims, DomainEventBus bus) {
        // Uses the default batch of 5 chunks.
        tick(queue, claims, bus, DEFAULT_CHUNKS_PER_TICK);
    }

    public void tick(PendingClaimReleaseQueue queue, ClaimStore claims, DomainEventBus bus, int maxReleases) {
        // Returns before draining, so nothing is published when the queue is empty.
        if (queue.isEmpty()) {
            return;
        }
        List<DomainEvent> released = new ArrayList<>();
        queue.drain(maxReleases, (owner, chunk) -> {
            // Skips chunks the queued nation no longer owns, so a later owner's claim is never
            // released by an old entry.
            if (owner.equals(claims.owner(chunk).orElse(null))) {
                released.addAll(claims.unclaim(chunk, owner));
            }
        });
        // Events are published once for the whole batch, after draining.
        bus.publishAll(released);
    }
}
