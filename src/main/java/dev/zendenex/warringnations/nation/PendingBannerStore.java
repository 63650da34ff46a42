package dev.zendenex.warringnations.nation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * In-memory staging for player-uploaded banner images awaiting approval, one per
 * nation. Entries are not persisted.
 */
public final class PendingBannerStore {

    /** A staged upload; {@code pixels} is defensively copied in and out. */
    public record Entry(UUID nationId, UUID submitter, int[] pixels, int nationColor) {
        public Entry {
            // The array is cloned on the way in, so later writes to the caller's array cannot
            // alter the staged image. A null pixels array throws NullPointerException.
            pixels = pixels.clone();
        }

        @Override
        public int[] pixels() {
            // The array is cloned on the way out as well, so readers cannot modify the stored
            // pixels.
            return pixels.clone();
        }
    }

    private final Map<UUID, Entry> byNation = new LinkedHashMap<>();

    public void add(UUID nationId, UUID submitter, int[] pixels, int nationColor) {
        // A new upload for the same nation replaces the earlier one. LinkedHashMap keeps the
        // nation's original position.
        byNation.put(nationId, new Entry(nationId, submitter, pixels, nationColor));
    }

    public Optional<Entry> forNation(UUID nationId) {
        return Optional.ofNullable(byNation.get(nationId));
    }

    public boolean remove(UUID nationId) {
        return byNation.remove(nationId) != null;
    }

    public boolean hasPending(UUID nationId) {
        return byNation.containsKey(nationId);
    }

    public Collection<Entry> all() {
        // This is a read-only live view: it reflects later add, remove and clear calls.
        return Collections.unmodifiableCollection(byNation.values());
    }

    /** Wipes every pending upload. */
    public void clear() {
        byNation.clear();
    }
}
