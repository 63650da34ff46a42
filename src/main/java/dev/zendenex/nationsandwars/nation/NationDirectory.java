package dev.zendenex.nationsandwars.nation;

import dev.zendenex.nationsandwars.api.DomainEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * A lightweight in-memory directory of nations, keyed by {@link NationId}, with an
 * index from member UUIDs to the nation they belong to.
 */
public class NationDirectory {

    private final Map<NationId, Nation> byId = new LinkedHashMap<>();
    /**
     * Each player maps to at most one nation; a later add or indexPlayer for the same UUID
     * overwrites the earlier mapping.
     */
    private final Map<UUID, NationId> playerIndex = new HashMap<>();

    /**
     * Registers {@code nation} and indexes every member UUID to its {@link NationId}.
     */
    public void add(Nation nation) {
        // Re-adding an id replaces the stored nation; index entries are only added here, never
        // cleared.
        byId.put(nation.id(), nation);
        for (NationMember m : nation.members()) {
            playerIndex.put(m.playerId(), nation.id());
        }
    }

    public void remove(NationId id) {
        // Only members of the nation as stored at removal time are unindexed.
        Nation n = byId.remove(id);
        if (n == null) return;
        for (NationMember m : n.members()) {
            playerIndex.remove(m.playerId());
        }
    }

    /** Indexes {@code uuid} to {@code nationId} (used when a member joins the nation). */
    public void indexPlayer(UUID uuid, NationId nationId) { playerIndex.put(uuid, nationId); }

    /** Removes any indexing of {@code uuid} (used when a member leaves the nation). */
    public void unindexPlayer(UUID uuid) { playerIndex.remove(uuid); }

    // ── No-op hooks ────────────────────────────────────────────────────────────
    // This directory keeps no index that depends on roles, leaders or names, so
    // these changes need no maintenance here.

    public void onRoleChanged(NationId id, UUID player, int newRank) { }

    public void onLeaderChanged(NationId id, UUID formerLeader, UUID newLeader) { }

    public void onRenamed(NationId id, String newName) { }

    /** Mints a fresh random nation id. */
    public NationId mintNationId(UUID anyMember, String partyName) {
        // Both arguments are ignored; every call returns a new random id.
        return NationId.random();
    }

    /**
     * Always fails: this directory has no external parties to adopt.
     */
    public List<DomainEvent> adoptExternalParty(String partyName) {
        // Always throws, so callers never receive an event list from this directory.
        throw new IllegalStateException("No such party: " + partyName);
    }

    public Optional<Nation> findById(NationId id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<Nation> findByPlayer(UUID player) {
        NationId id = playerIndex.get(player);
        // An index entry whose nation is no longer stored yields empty rather than a stale nation.
        return id == null ? Optional.empty() : Optional.ofNullable(byId.get(id));
    }

    public Optional<NationId> nationIdForPlayer(UUID player) {
        return Optional.ofNullable(playerIndex.get(player));
    }

    /**
     * A read-only view backed by the map, so it reflects later adds and removes and iterates in
     * insertion order.
     */
    public Collection<Nation> all() { return Collections.unmodifiableCollection(byId.values()); }

    public int count() { return byId.size(); }

    public void clear() {
        byId.clear();
        playerIndex.clear();
    }
}
