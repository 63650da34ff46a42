/*
 * Keeps the last known name and last-seen time for each player UUID in one HashMap. put checks its
 * input and reports whether anything changed, while restore and clear reload or empty the cache
 * without checks. Lookups return Optional, and entries() gives a read-only view of the live map.
 */
package dev.zendenex.warringnations.nation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class PlayerNameCache {
    public record Entry(String name, long lastSeen) {}

    private final Map<UUID, Entry> entries = new HashMap<>();

    public boolean put(UUID uuid, String name, long lastSeen) {
        // A null UUID or a null or blank name is rejected and not stored.
        if (uuid == null || name == null || name.isBlank()) {
            return false;
        }
        Entry previous = entries.put(uuid, new Entry(name, lastSeen));
        // True for a new UUID or when the name or the timestamp differs; putting the same pair
        // again returns false, though the entry is still replaced.
        return previous == null || !previous.name().equals(name) || previous.lastSeen() != lastSeen;
    }

    public Optional<String> get(UUID uuid) {
        Entry entry = entries.get(uuid);
        return entry == null ? Optional.empty() : Optional.of(entry.name());
    }

    public Optional<Entry> entry(UUID uuid) {
        return Optional.ofNullable(entries.get(uuid));
    }

    public Map<UUID, Entry> entries() {
        return Collections.unmodifiableMap(entries);
    }

    public void restore(UUID uuid, String name, long lastSeen) {
        entries.put(uuid, new Entry(name, lastSeen));
    }

    public void clear() {
        entries.clear();
    }
}
