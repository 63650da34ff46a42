package dev.zendenex.warringnations.nation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The engine's pending nation-invitation state: which nations invited which
 * player, one-or-many invites per player, kept as plain in-memory state.
 */
public final class PendingInviteStore {

    /**
     * Rule: no player maps to an empty set. remove, removeForNation and pruneStale all drop sets
     * that become empty.
     */
    private final Map<UUID, LinkedHashSet<NationId>> pending = new LinkedHashMap<>();

    /** Returns true when the invite was newly recorded. */
    public boolean add(UUID playerId, NationId nationId) {
        // A repeat invite returns false and keeps its original position in the player's list.
        return pending.computeIfAbsent(playerId, ignored -> new LinkedHashSet<>()).add(nationId);
    }

    public boolean has(UUID playerId, NationId nationId) {
        Set<NationId> invites = pending.get(playerId);
        return invites != null && invites.contains(nationId);
    }

    public boolean hasAny(UUID playerId) {
        Set<NationId> invites = pending.get(playerId);
        return invites != null && !invites.isEmpty();
    }

    public List<NationId> invitesFor(UUID playerId) {
        Set<NationId> invites = pending.get(playerId);
        // This returns a copy, in invite order, so the caller can change it without touching the
        // store.
        return invites == null ? List.of() : new ArrayList<>(invites);
    }

    /** Returns true when the invite existed and was removed. */
    public boolean remove(UUID playerId, NationId nationId) {
        Set<NationId> invites = pending.get(playerId);
        if (invites == null || !invites.remove(nationId)) return false;
        // Dropping the emptied set keeps hasAny and entries free of players with no invites.
        if (invites.isEmpty()) pending.remove(playerId);
        return true;
    }

    public void removeAll(UUID playerId) {
        pending.remove(playerId);
    }

    /** Drops every outstanding invite from the given nation. */
    public void removeForNation(NationId nationId) {
        pending.values().forEach(invites -> invites.remove(nationId));
        // A second pass drops the players whose only invite was from this nation.
        pending.values().removeIf(Set::isEmpty);
    }

    /** Snapshot of all pending invites. */
    public Map<UUID, Set<NationId>> entries() {
        Map<UUID, Set<NationId>> copy = new LinkedHashMap<>();
        for (var entry : pending.entrySet()) {
            // Each set is copied, so the snapshot does not change when invites are added or
            // removed later.
            copy.put(entry.getKey(), Collections.unmodifiableSet(
                    new LinkedHashSet<>(entry.getValue())));
        }
        return Collections.unmodifiableMap(copy);
    }

    /**
     * Removes every invite of a player matching {@code playerGone}, and every invite
     * whose nation no longer exists; returns how many were removed.
     */
    public int pruneStale(Predicate<NationId> nationExists,
                          Predicate<UUID> playerGone) {
        int removed = 0;
        // An explicit iterator lets entries be removed while walking the map.
        Iterator<Map.Entry<UUID, LinkedHashSet<NationId>>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            if (playerGone.test(entry.getKey())) {
                // A departed player's invites all count as removed, without checking whether their
                // nations exist.
                removed += entry.getValue().size();
                it.remove();
                continue;
            }
            int before = entry.getValue().size();
            entry.getValue().removeIf(nationId -> !nationExists.test(nationId));
            // The count is the difference in set size. For example, 3 invites with 1 missing
            // nation adds 1.
            removed += before - entry.getValue().size();
            if (entry.getValue().isEmpty()) it.remove();
        }
        return removed;
    }

    public void clear() {
        pending.clear();
    }
}
