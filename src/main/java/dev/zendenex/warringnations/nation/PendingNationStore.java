package dev.zendenex.warringnations.nation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * The engine's pending nation-founding state: players who have staged a
 * confirmation but not yet confirmed it, at most one entry per founder.
 * {@code existingTeamId} is {@code null} for a fresh founding, or the team to
 * convert. Entries are in-memory only.
 */
public final class PendingNationStore {

    /**
     * A staged action. {@code existingTeamId} is the team to convert, or {@code null} for
     * a fresh founding.
     */
    public record Entry(UUID founder, String name, NationId existingTeamId) {
        /** A fresh-founding entry (no team to convert). */
        public Entry(UUID founder, String name) {
            // A null existingTeamId is what marks a fresh founding.
            this(founder, name, null);
        }
    }

    /** Staged entry per founder. LinkedHashMap keeps insertion order. */
    private final Map<UUID, Entry> byFounder = new LinkedHashMap<>();

    /** Stages a fresh founding (no team to convert). */
    public void add(UUID founder, String name) {
        // Staging again replaces the founder's earlier entry, even switching between fresh and
        // convert, and keeps the founder's original position.
        byFounder.put(founder, new Entry(founder, name));
    }

    /** Stages a convert-from-team entry for {@code existingTeamId}. */
    public void add(UUID founder, String name, NationId existingTeamId) {
        byFounder.put(founder, new Entry(founder, name, existingTeamId));
    }

    public Optional<Entry> forFounder(UUID founder) {
        return Optional.ofNullable(byFounder.get(founder));
    }

    /** Removes a staged entry. Returns true when one existed. */
    public boolean remove(UUID founder) {
        // Returns false when nothing was staged for this founder.
        return byFounder.remove(founder) != null;
    }

    public boolean hasPending(UUID founder) {
        return byFounder.containsKey(founder);
    }

    public Collection<Entry> all() {
        // This is a read-only live view: it reflects later add, remove and clear calls.
        return Collections.unmodifiableCollection(byFounder.values());
    }

    public void clear() {
        byFounder.clear();
    }
}
