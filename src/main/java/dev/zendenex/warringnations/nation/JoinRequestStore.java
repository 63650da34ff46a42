package dev.zendenex.warringnations.nation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Registry of pending join applications, keyed {@code nation → players}. The source of truth for "who applied
 * where".
 *
 * <p><b>Mutations</b> report what changed through their return value and never publish events.</p>
 *
 * <p><b>Cascades</b>: {@link #removeNation} / {@link #removePlayer} drop entries silently.</p>
 *
 * <p>This store is NOT itself thread-safe.</p>
 */
public final class JoinRequestStore {
    
    // Applicants are keyed by nation ID
    private final Map<NationId, Set<UUID>> byNation = new HashMap<>();
    
    /**
     * Record an application. Returns {@code true} if newly recorded. The caller is
     * responsible for any preflight (eligibility, "already applied", etc.).
     *
     * @param applicant the player applying
     * @param nation the target nation's ID
     * @return {@code true} if newly added and {@code false} if {@code applicant} was already pending for {@code nation}
     */
    public boolean add(NationId nation, UUID applicant) {
        // The set is created on a nation's first application. Set.add returns false for a player
        // already pending, and that becomes the result.
        return byNation.computeIfAbsent(nation, x -> new HashSet<>()).add(applicant);
    }
    
    /**
     * Add {@code applicant} to the pending set for {@code nation} when re-populating the store from a persisted
     * snapshot.
     *
     * @param nation the target nation
     * @param applicant the applicant's {@link UUID}
     */
    public void restore(NationId nation, UUID applicant) {
        // Same insert as add, but the result is ignored, so duplicate restores collapse into one
        // entry.
        byNation.computeIfAbsent(nation, x -> new HashSet<>()).add(applicant);
    }
    
    /**
     * Remove an application. Returns {@code true} if there was one to remove.
     *
     * @param player the player whose application should be removed
     * @param nation the nation the application was submitted to
     * @return {@code true} if there was an application to remove, {@code false} otherwise
     */
    public boolean remove(NationId nation, UUID player) {
        Set<UUID> players = byNation.get(nation);
        // An unknown nation returns false without creating an empty set.
        if(players == null) return false;
        
        // Clean up nation entries when there are 0 records
        boolean removed = players.remove(player);
        // Dropping an emptied set keeps byNation free of empty entries, matching removePlayer and
        // pruneStale.
        if(players.isEmpty()) byNation.remove(nation);
        return removed;
    }
    
    /**
     * Whether {@code player} has an open application to {@code nation}.
     *
     * @param player the player whose application is being checked
     * @param nation the nation whose pending list to look at
     * @return {@code true} if there's an open application, {@code false} otherwise
     */
    public boolean has(NationId nation, UUID player) {
        Set<UUID> players = byNation.get(nation);
        // If we don't have a set of players for that nation, we return false
        // Otherwise, we check if they contain the player
        return players != null && players.contains(player);
    }
    
    /**
     * Snapshot of the pending applicants for {@code nation}. The returned set is a copy -
     * mutating it does not affect the store.
     *
     * @return a set of applicants for a nation. If no applicants exists for that nation, this returns {@link Set#of()}
     */
    public Set<UUID> applicants(NationId nation) {
        Set<UUID> players = byNation.get(nation);
        // The copy is detached from the store, so a later add or remove is not visible through it.
        return players == null ? Set.of(): new HashSet<>(players);
    }
    
    /**
     * The nations {@code playerId} has a pending application to (O(nations) scan).
     * @return a list of nations the player applied to; empty if none
     */
    public List<NationId> applicationsOf(UUID playerId) {
        List<NationId> result = new ArrayList<>();
        // The result order follows HashMap iteration and is unspecified.
        byNation.forEach((nation, players) -> {
            if(players.contains(playerId)) result.add(nation);
        });
        return result;
    }
    
    /**
     * Drop all request entries for {@code nation}.
     */
    public void removeNation(NationId nation) {
        // The nation's whole applicant set goes at once, so no per-player cleanup is needed.
        byNation.remove(nation);
    }
    
    /**
     * Drop {@code playerId} from every nation's pending set, and purge ent-
     * ries that become empty as a result.
     */
    public void removePlayer(UUID playerId) {
        // Two passes. First the player is stripped everywhere, then any nation left with no
        // applicants is dropped.
        byNation.values().forEach(applicants -> applicants.remove(playerId));
        byNation.entrySet().removeIf(e -> e.getValue().isEmpty());
    }
    
    /**
     * Prune entries from the live store - drop any nations that are no longer valid and
     * applicants that are stale.
     *
     * @param nationStillValid predicate for {@code nation → still-live nation}
     * @param playerIsStale predicate for {@code player → applicant should be dropped}
     * @return the number of entries removed
     */
    public int pruneStale(Predicate<NationId> nationStillValid, Predicate<UUID> playerIsStale) {
        int[] removed = {0}; // Use array because lambdas need effectively final locals
        byNation.entrySet().removeIf(e -> {
            // Nation doesn't exist anymore - drop all applicants (ignore the player-loop)
            if(!nationStillValid.test(e.getKey())) { removed[0] += e.getValue().size(); return true; }
            // Nation still exists, go through each applicant and drop stale ones
            int before = e.getValue().size();
            e.getValue().removeIf(playerIsStale::test);
            // For example, 5 applicants before and 3 after adds 2 to the count.
            removed[0] += before - e.getValue().size();
            // Drop the nation if it's empty
            return e.getValue().isEmpty();
        });
        return removed[0];
    }
    
    /**
     * Copy of the non-empty pending sets for the persistence layer.
     */
    public Map<NationId, Set<UUID>> snapshot() {
        // Each set is copied, so later store mutations do not change what persistence is writing.
        Map<NationId, Set<UUID>> out = new HashMap<>();
        byNation.forEach((nation, players) -> {
            if(!players.isEmpty()) out.put(nation, new HashSet<>(players));
        });
        return out;
    }
    
    public void clear() { byNation.clear(); }
}
