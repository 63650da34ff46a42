package dev.zendenex.warringnations.claim;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Per-chunk build sublets: a nation grants a specific non-member player access to a chunk it
 * owns. Access is player-specific and capped at {@value #MAX_GRANTS_PER_CHUNK} grants per chunk.
 *
 * <p>Each chunk holds at most one grant per player. A grant is only in effect while its nation
 * still owns the chunk; {@link #onOwnershipChanged} drops grants of the previous owner, and
 * {@code hasAccess} checks the live owner as a backstop.
 *
 * <p>Access has no expiry; it persists until revoked or the chunk changes owner.
 */
public final class ClaimAccessStore {
    /**
     * Counts distinct players per chunk, whichever nation issued their grants.
     */
    public static final int MAX_GRANTS_PER_CHUNK = 16;

    /**
     * A grant in effect. {@code nation} records which nation issued it.
     */
    public record Grant(UUID player, NationId nation, UUID grantedBy, long grantedAt) {
    }

    /**
     * Chunk to player to grant; inner maps keep insertion order. No chunk is left mapped to an
     * empty inner map, except through restore paths that never add one.
     */
    private final Map<ClaimKey, Map<UUID, Grant>> byChunk = new HashMap<>();

    /**
     * Grant {@code player} build access to {@code key} on behalf of {@code nationId}. Rejects unless
     * that nation currently owns the chunk, the player is not already a member, and the per-chunk cap
     * is not exceeded. Re-granting the same player from the same nation is a no-op.
     */
    public List<DomainEvent> grant(
            ClaimKey key,
            UUID player,
            NationId nationId,
            UUID grantedBy,
            ClaimStore claims,
            Set<UUID> memberUuids,
            long now
    ) {
        // An unclaimed chunk gives null, which never equals nationId, so grants on unclaimed land
        // are rejected.
        NationId owner = claims.owner(key).orElse(null);
        if (!nationId.equals(owner)) {
            throw new IllegalStateException("You can only grant access to a chunk your nation currently owns");
        }
        // A null member set skips the membership check.
        if (memberUuids != null && memberUuids.contains(player)) {
            throw new IllegalStateException("That player is already a member of your nation and can build here");
        }
        Map<UUID, Grant> grants = byChunk.computeIfAbsent(key, ignored -> new LinkedHashMap<>());
        Grant existing = grants.get(player);
        // Same player from the same nation: nothing changes, and grantedAt keeps its first value.
        if (existing != null && existing.nation().equals(nationId)) {
            return List.of(); // idempotent re-grant
        }
        // A stale grant from another nation for this player is replaced in place and does not
        // count against the cap; only new players are capped.
        if (existing == null && grants.size() >= MAX_GRANTS_PER_CHUNK) {
            throw new IllegalStateException("This chunk already has the maximum of " + MAX_GRANTS_PER_CHUNK + " access grant(s)");
        }
        // Overwrites any grant left for this player by a previous owner.
        grants.put(player, new Grant(player, nationId, grantedBy, now));
        return List.of(new ClaimEvents.AccessGranted(key, player, nationId, grantedBy));
    }

    /**
     * Revoke a grant. Only grants issued by {@code nationId} may be revoked. Returns no events if
     * there was no such grant.
     */
    public List<DomainEvent> revoke(ClaimKey key, UUID player, NationId nationId) {
        Map<UUID, Grant> grants = byChunk.get(key);
        if (grants == null) {
            return List.of();
        }
        Grant existing = grants.get(player);
        // A grant issued by another nation is left in place and reported as nothing revoked.
        if (existing == null || !existing.nation().equals(nationId)) {
            return List.of();
        }
        grants.remove(player);
        // Drops empty chunk maps so byChunk holds only chunks that have grants.
        if (grants.isEmpty()) {
            byChunk.remove(key);
        }
        return List.of(new ClaimEvents.AccessRevoked(key, player, nationId));
    }

    /**
     * Whether {@code player} has in-effect access to {@code key}: a grant exists for them AND the
     * chunk is still owned by the nation that issued the grant.
     */
    public boolean hasAccess(ClaimKey key, UUID player, ClaimStore claims) {
        if (player == null) {
            return false;
        }
        Map<UUID, Grant> grants = byChunk.get(key);
        if (grants == null) {
            return false;
        }
        Grant grant = grants.get(player);
        if (grant == null) {
            return false;
        }
        // Checks the live owner, so a grant left behind after a capture or unclaim gives no
        // access.
        return grant.nation().equals(claims.owner(key).orElse(null));
    }

    public List<Grant> grantsOn(ClaimKey key) {
        Map<UUID, Grant> grants = byChunk.get(key);
        // Immutable copy in the order the grants were first added.
        return grants == null ? List.of() : List.copyOf(grants.values());
    }

    /**
     * Chunks {@code nationId} has sublet out, with the grants it issued.
     */
    public Map<ClaimKey, List<Grant>> grantsFor(NationId nationId) {
        Map<ClaimKey, List<Grant>> result = new LinkedHashMap<>();
        for (Map.Entry<ClaimKey, Map<UUID, Grant>> entry : byChunk.entrySet()) {
            List<Grant> mine = entry.getValue().values().stream()
                    .filter(grant -> grant.nation().equals(nationId))
                    .toList();
            if (!mine.isEmpty()) {
                result.put(entry.getKey(), mine);
            }
        }
        // Read-only view; its lists are immutable, and chunk order follows byChunk iteration,
        // which a HashMap does not fix.
        return Collections.unmodifiableMap(result);
    }

    /** Count of grants {@code nationId} has issued across the world. */
    public int countFor(NationId nationId) {
        // Counts every grant the nation issued, whether or not it still owns that chunk.
        int count = 0;
        for (Map<UUID, Grant> grants : byChunk.values()) {
            for (Grant grant : grants.values()) {
                if (grant.nation().equals(nationId)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The grant for {@code player} on {@code key}, if any (regardless of nation). */
    public Optional<Grant> grantFor(ClaimKey key, UUID player) {
        Map<UUID, Grant> grants = byChunk.get(key);
        // Empty both when the chunk has no grants and when this player has none there.
        return grants == null ? Optional.empty() : Optional.ofNullable(grants.get(player));
    }

    /**
     * Cleanup on a chunk ownership change: drop every grant on {@code key} that was issued by
     * {@code previousOwner}. Idempotent — returns no events on a repeat.
     */
    public List<DomainEvent> onOwnershipChanged(ClaimKey key, NationId previousOwner) {
        Map<UUID, Grant> grants = byChunk.get(key);
        if (grants == null) {
            return List.of();
        }
        List<DomainEvent> revoked = new ArrayList<>();
        // Iterates over a copy of the keys, because grants are removed inside the loop.
        for (UUID player : List.copyOf(grants.keySet())) {
            Grant grant = grants.get(player);
            if (grant != null && grant.nation().equals(previousOwner)) {
                grants.remove(player);
                revoked.add(new ClaimEvents.AccessRevoked(key, player, previousOwner));
            }
        }
        // A repeat call finds nothing to remove, and the chunk is dropped only once it has no
        // grants left.
        if (grants.isEmpty()) {
            byChunk.remove(key);
        }
        return revoked;
    }

    /**
     * Drop every grant to {@code player} across all chunks.
     * Returns one {@link ClaimEvents.AccessRevoked} per chunk affected.
     */
    public List<DomainEvent> revokeAllFor(UUID player) {
        List<DomainEvent> revoked = new ArrayList<>();
        // Copies the entries, because the loop removes chunks from byChunk while walking them.
        for (Map.Entry<ClaimKey, Map<UUID, Grant>> entry : List.copyOf(byChunk.entrySet())) {
            Grant grant = entry.getValue().remove(player);
            if (grant != null) {
                revoked.add(new ClaimEvents.AccessRevoked(entry.getKey(), player, grant.nation()));
            }
            // Also drops any chunk that has no grants left, even one where this player had none.
            if (entry.getValue().isEmpty()) {
                byChunk.remove(entry.getKey());
            }
        }
        return revoked;
    }

    /** Flat snapshot for persistence. */
    public List<Grant> snapshot() {
        // New mutable list, one element per grant; Grant holds no chunk key, so use
        // snapshotByChunk when the chunk is needed.
        List<Grant> grants = new ArrayList<>();
        byChunk.values().forEach(map -> grants.addAll(map.values()));
        return grants;
    }

    /** Snapshot keyed by chunk. */
    public Map<ClaimKey, List<Grant>> snapshotByChunk() {
        Map<ClaimKey, List<Grant>> result = new LinkedHashMap<>();
        byChunk.forEach((key, grants) -> result.put(key, List.copyOf(grants.values())));
        return Collections.unmodifiableMap(result);
    }

    /** Rebuild from durable storage. Not a live domain event. */
    public void restore(ClaimKey key, Grant grant) {
        // Replaces any grant for the same player and skips the ownership, membership and cap
        // checks of grant.
        byChunk.computeIfAbsent(key, ignored -> new LinkedHashMap<>()).put(grant.player(), grant);
    }

    public void clear() {
        byChunk.clear();
    }
}
