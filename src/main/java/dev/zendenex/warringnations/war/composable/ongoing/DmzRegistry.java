package dev.zendenex.warringnations.war.composable.ongoing;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runtime registry of demilitarized zones: claim chunks that stay protected until a deadline.
 */
public final class DmzRegistry {

    /**
     * Only the deadline is stored here; the chunk itself is the map key.
     */
    private record Dmz(long endAtTick) {
    }

    /** Serializable snapshot of one protected chunk (see {@link #all()}). */
    public record DmzRecord(ClaimKey chunk, long endAtTick) {
    }

    /**
     * Insertion order is kept, so snapshots and DmzEnded sets list chunks in the order they were
     * first established.
     */
    private final Map<ClaimKey, Dmz> byChunk = new LinkedHashMap<>();

    /**
     * Re-establishing a chunk that is already protected replaces its deadline with endAtTick, even
     * an earlier one. An empty set still yields a DmzEstablished event.
     */
    public List<DomainEvent> establish(Set<ClaimKey> chunks, long endAtTick) {
        for (ClaimKey chunk : chunks) {
            byChunk.put(chunk, new Dmz(endAtTick));
        }
        return List.of(new OngoingConditionEvents.DmzEstablished(Set.copyOf(chunks), endAtTick));
    }

    /** Snapshot of the active DMZ chunks for persistence. */
    public List<DmzRecord> all() {
        List<DmzRecord> out = new ArrayList<>(byChunk.size());
        byChunk.forEach((chunk, dmz) -> out.add(new DmzRecord(chunk, dmz.endAtTick())));
        return out;
    }

    /** Drops every protected chunk (used before re-hydrating from a snapshot). */
    public void clear() {
        byChunk.clear();
    }

    /** Re-adds one protected chunk when re-hydrating after a restart. */
    public void restore(DmzRecord record) {
        byChunk.put(record.chunk(), new Dmz(record.endAtTick()));
    }

    /** True if the chunk is currently demilitarized (still active). */
    public boolean isProtected(ClaimKey key) {
        // An expired chunk still counts as protected until the next tick() removes it.
        return byChunk.containsKey(key);
    }

    /**
     * A chunk expires on the tick where now reaches endAtTick. One DmzEnded event covers every
     * chunk ending on that tick, and no event is returned when nothing ended.
     */
    public List<DomainEvent> tick(long now) {
        Set<ClaimKey> ended = new LinkedHashSet<>();
        byChunk.entrySet().removeIf(entry -> {
            if (now < entry.getValue().endAtTick()) {
                return false;
            }
            ended.add(entry.getKey());
            return true;
        });
        return ended.isEmpty() ? List.of() : List.of(new OngoingConditionEvents.DmzEnded(ended));
    }
}
