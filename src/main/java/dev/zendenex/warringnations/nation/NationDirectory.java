package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** The directory of nations and the player→nation index. */
public class NationDirectory {
    
    /**
     * Nation directory keyed by nation id
     */
    private final Map<NationId, Nation> byId = new LinkedHashMap<>();
    
    /**
     * Index from player → nation for O(1) membership lookup.
     */
    private final Map<UUID, NationId> playerIndex = new HashMap<>();
    
    /** Add a nation to the directory and index its members. */
    public void add(Nation c) {
        // Each member is mapped to this nation, overwriting any earlier mapping of that player.
        byId.put(c.id(), c);
        for(NationMember m : c.members()) playerIndex.put(m.playerId(), c.id());
    }
    
    /** Removes the nation and all of its member entries from the directory */
    public void remove(NationId id) {
        Nation c = byId.remove(id);
        if(c == null) return;
        // Only players listed in the stored nation's members are unindexed.
        for(NationMember m: c.members()) playerIndex.remove(m.playerId());
    }
    
    /** Add a player entry to the index. */
    public void indexPlayer(UUID uuid, NationId nation) { playerIndex.put(uuid, nation); }
    
    /** Remove a player entry from the index. */
    public void unindexPlayer(UUID uuid) { playerIndex.remove(uuid); }
    
    /**
     * Post-mutation directory hook. Does nothing by default; subclasses may override.
     */
    public void onRoleChanged(NationId id, UUID playerId, int newRole) {}
    
    /**
     * Post-mutation directory hook. Does nothing by default; subclasses may override.
     */
    public void onLeaderChanged(NationId id, UUID oldLeader, UUID newLeader) {}
    
    /**
     * Post-mutation directory hook. Does nothing by default; subclasses may override.
     */
    public void onRenamed(NationId nationId, String newName) {}
    
    /**
     * Mint a new nation id. The default ignores both arguments and returns a random id.
     *
     * @param leaderId the leader of the nation
     * @param name the user-facing nation name
     * @return the nation {@link NationId}
     */
    public NationId mintNationId(UUID leaderId, String name) { return NationId.random(); }
    
    /**
     * Adopt an external party as a nation. Default impl throws; subclasses may override.
     */
    public List<DomainEvent> adoptExternalParty(String partyName) {
        // Unless overridden, every call throws IllegalStateException for any name.
        throw new IllegalStateException("No such party: " + partyName);
    }
    
    public Optional<Nation> findById(NationId id) { return Optional.ofNullable(byId.get(id)); }
    
    public Optional<Nation> findByPlayer(UUID playerId) {
        NationId id = playerIndex.get(playerId);
        // If the index points at an id no longer in byId, the result is empty.
        return id == null? Optional.empty(): Optional.ofNullable(byId.get(id));
    }
    
    /**
     * Returns the indexed id without checking that the nation still exists.
     */
    public Optional<NationId> nationIdForPlayer(UUID playerId) { return Optional.ofNullable(playerIndex.get(playerId)); }
    
    /** Read-only view of all nations. */
    public Collection<Nation> all() { return Collections.unmodifiableCollection(byId.values()); }
    
    public int count() { return byId.size(); }
    
    /**
     * Both maps are cleared together, so no index entry outlives its nation.
     */
    public void clear() { byId.clear(); playerIndex.clear(); }
}
