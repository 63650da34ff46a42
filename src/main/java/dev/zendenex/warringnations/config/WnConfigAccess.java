package dev.zendenex.warringnations.config;

import java.util.List;
import java.util.Optional;

/**
 * A tiny interface over the mod's config options, so callers don't need to know anything about
 * NeoForge's {@link net.neoforged.neoforge.common.ModConfigSpec.ConfigValue} API directly.
 */
public interface WnConfigAccess {
    /** Current value of {@code key} as a display string, or empty if no option with that key is registered. */
    Optional<String> get(String key);

    /**
     * Parses {@code rawValue} to the option's type, applies it (respecting the spec), and
     * persists to disk. Returns {@code null} on success, or a human-readable error message on
     * failure (unknown key, wrong type, out of range).
     */
    String set(String key, String rawValue);

    /** Every registered option whose key starts with {@code prefix} (case-insensitive), as "key = value" lines. */
    List<String> list(String prefix);

    /**
     * Forces every registered option to re-read its current value from NeoForge's in-memory
     * copy of the config file, rather than its own cached snapshot. Returns a short
     * human-readable summary of what was done.
     */
    String reload();
}
