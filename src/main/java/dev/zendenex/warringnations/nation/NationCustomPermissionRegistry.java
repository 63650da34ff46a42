package dev.zendenex.warringnations.nation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Static, mutable registry of <em>custom</em> (non-enum) permissions configured by a
 * downstream integration. Built-in actions are checked against the {@link NationPermission}
 * enum; custom permissions are identified by an arbitrary string key whose meaning is defined
 * by the integration.
 *
 * <ul>
 *   <li>{@link #register} / {@link #reset} — writers.</li>
 *   <li>{@link #all()} — the registered entries.</li>
 *   <li>{@link #isRegistered} / {@link #get} — key lookups.</li>
 * </ul>
 */
public final class NationCustomPermissionRegistry {

    /**
     * One registered custom permission.
     *
     * @param key         stable identifier of the permission
     * @param displayName human label for the permission
     */
    public record Entry(String key, String displayName) {}

    /**
     * Copy-on-write entry snapshot. Reads ({@link #get}/{@link #all}) are a single volatile read;
     * writers replace it wholesale.
     */
    private static volatile Map<String, Entry> entries = Map.of();

    /**
     * Static-only registry. The private constructor blocks instances.
     */
    private NationCustomPermissionRegistry() {}

    /** Register (or replace) a custom permission. */
    public static void register(String key, String displayName) {
        // Copy, change, then publish with one volatile write, so readers never see a half-built
        // map.
        Map<String, Entry> next = new LinkedHashMap<>(entries);
        next.put(key, new Entry(key, displayName));
        // Map.copyOf throws on a null key or display name, leaving entries unchanged. It also
        // discards the insertion order, so all() has no defined order.
        entries = Map.copyOf(next);
    }

    /**
     * Whether {@code key} is a registered custom permission.
     */
    public static boolean isRegistered(String key) {
        // The null check is needed because maps from Map.of and Map.copyOf throw on
        // containsKey(null).
        return key != null && entries.containsKey(key);
    }

    /**
     * @return the entry for {@code key}, or empty when not registered (including a {@code null} key).
     */
    public static Optional<Entry> get(String key) {
        return key == null ? Optional.empty() : Optional.ofNullable(entries.get(key));
    }

    /**
     * The registered entries as of this call; later registrations don't show up in the
     * returned collection.
     */
    public static Collection<Entry> all() {
        // Values of an immutable map. A later register replaces the field, not this collection.
        return entries.values();
    }

    /**
     * Clears the registry, so no custom permission is registered.
     */
    public static void reset() {
        // Readers holding the previous map keep seeing it. Only reads made after this write see
        // the empty map.
        entries = Map.of();
    }
}
