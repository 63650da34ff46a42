package dev.zendenex.warringnations.claim;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.UUID;

/**
 * Events emitted by the claim domain. Pure data.
 */
public final class ClaimEvents {
    /**
     * Namespace for claim event records; not instantiable.
     */
    private ClaimEvents() {
    }

    /**
     * actor may be null, as with admin or seeded claims.
     */
    public record Claimed(ClaimKey key, NationId nationId, ClaimOrigin origin, UUID actor) implements DomainEvent {
        /** Admin/seed convenience: no player actor. */
        public Claimed(ClaimKey key, NationId nationId) {
            // Fixes origin to ClaimOrigin.ADMIN.
            this(key, nationId, ClaimOrigin.ADMIN, null);
        }
    }

    /**
     * oldOwner is the nation whose claim on the chunk ended.
     */
    public record Unclaimed(ClaimKey key, NationId oldOwner) implements DomainEvent {
    }

    /**
     * oldOwner lost the chunk and capturer gained it, in one event.
     */
    public record Captured(ClaimKey key, NationId oldOwner, NationId capturer) implements DomainEvent {
    }

    /** {@code nationId} flagged this chunk as a protected asset location. */
    public record AssetProtected(ClaimKey key, NationId nationId) implements DomainEvent {
    }

    /** {@code nationId} cleared this chunk's protected-asset flag. */
    public record AssetUnprotected(ClaimKey key, NationId nationId) implements DomainEvent {
    }

    /** {@code nationId} set this chunk to stay force-loaded. */
    public record ChunkForceLoaded(ClaimKey key, NationId nationId) implements DomainEvent {
    }

    /** This chunk's force-load for {@code nationId} was cleared. */
    public record ChunkForceLoadCleared(ClaimKey key, NationId nationId) implements DomainEvent {
    }

    /**
     * A nation granted access on this chunk to a specific (non-member) player.
     * The granting nation is {@code nationId}; {@code grantedBy} is the player who did it.
     */
    public record AccessGranted(ClaimKey key, UUID player, NationId nationId, UUID grantedBy) implements DomainEvent {
    }

    /** A prior access grant to {@code player} on this chunk from {@code nationId} was revoked. */
    public record AccessRevoked(ClaimKey key, UUID player, NationId nationId) implements DomainEvent {
    }
}
