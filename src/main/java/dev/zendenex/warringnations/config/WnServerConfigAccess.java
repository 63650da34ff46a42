package dev.zendenex.warringnations.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Live access to {@link WnServerConfig} - the one server/game-facing {@link WnConfigAccess}. */
public final class WnServerConfigAccess implements WnConfigAccess {
    /**
     * Single shared instance. The constructor is private.
     */
    public static final WnServerConfigAccess INSTANCE = new WnServerConfigAccess();

    private WnServerConfigAccess() {}

    @Override
    public Optional<String> get(String key) {
        // Keys are only trimmed, so lookups in get and set are case-sensitive. Only list's prefix
        // match ignores case.
        ModConfigSpec.ConfigValue<?> value = WnServerConfig.ALL_VALUES.get(normalize(key));
        return value == null ? Optional.empty() : Optional.of(format(value.get()));
    }

    @Override
    @SuppressWarnings("unchecked") // every registered ConfigValue's static type is recoverable from its own current value at runtime
    public String set(String key, String rawValue) {
        String normalized = normalize(key);
        ModConfigSpec.ConfigValue<?> value = WnServerConfig.ALL_VALUES.get(normalized);
        if (value == null) {
            return "Unknown config key: " + key;
        }

        Object parsed;
        try {
            // The target type comes from the option's current runtime value, so the option must
            // already hold a value.
            parsed = parse(value.get(), rawValue);
        } catch (RuntimeException e) {
            // This covers NumberFormatException from the numeric parsers. For example, "abc" for
            // an integer reports the parser's "For input string" message.
            return "Invalid value for " + key + ": " + (e.getMessage() != null ? e.getMessage() : e.toString());
        }

        // The spec's own range check runs before set. A rejected value never reaches set() or
        // save().
        if (!((ModConfigSpec.ConfigValue<Object>) value).getSpec().test(parsed)) {
            return "Value rejected for " + key + " (out of range or otherwise invalid): " + rawValue;
        }

        ((ModConfigSpec.ConfigValue<Object>) value).set(parsed);
        value.save(); // TOML file updates immediately, not just on the next clean server shutdown
        // A null return means success, as WnConfigAccess.set defines.
        return null;
    }

    /**
     * Forces NeoForge to refresh each option's in-memory copy from its config file, for when the
     * file was hand-edited on disk outside the game.
     */
    @Override
    @SuppressWarnings("unchecked") // clearCache()/get() don't depend on T, but the raw map's static type is just the upper bound
    public String reload() {
        int count = 0;
        for (ModConfigSpec.ConfigValue<?> value : WnServerConfig.ALL_VALUES.values()) {
            ((ModConfigSpec.ConfigValue<Object>) value).clearCache();
            count++;
        }
        return count + " config key(s) refreshed from the loaded config file (NeoForge already auto-reloads the TOML on disk change; this forces a re-read now in case that hasn't caught up yet).";
    }

    @Override
    @SuppressWarnings("unchecked") // same bound as set() above
    public List<String> list(String prefix) {
        // A null or blank prefix matches every registered option.
        String normalizedPrefix = prefix == null ? "" : prefix.trim().toLowerCase(Locale.ROOT);
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, ModConfigSpec.ConfigValue<?>> entry : WnServerConfig.ALL_VALUES.entrySet()) {
            if (!normalizedPrefix.isEmpty() && !entry.getKey().toLowerCase(Locale.ROOT).startsWith(normalizedPrefix)) {
                continue;
            }
            lines.add(entry.getKey() + " = " + format(((ModConfigSpec.ConfigValue<Object>) entry.getValue()).get()));
        }
        return lines;
    }

    /** Shared normalization so set/get agree on what counts as "the same key", however it's typed. */
    private static String normalize(String key) {
        return key == null ? "" : key.trim();
    }

    static String format(Object value) {
        // An empty list prints as "(empty)", which parse accepts back, so list values round-trip.
        // Elements are joined without spaces, e.g. [a, b] becomes "a,b".
        if (value instanceof List<?> list) {
            return list.isEmpty() ? "(empty)" : String.join(",", list.stream().map(String::valueOf).toList());
        }
        return String.valueOf(value);
    }

    /**
     * Converts a raw string to the right runtime type, based on what the option's current
     * value already is.
     */
    static Object parse(Object current, String rawValue) {
        if (current instanceof Boolean) {
            String trimmed = rawValue.trim();
            // Boolean.parseBoolean alone would silently turn any typo such as "yes" into false.
            // Only true or false are accepted, case-insensitively.
            if (!trimmed.equalsIgnoreCase("true") && !trimmed.equalsIgnoreCase("false")) {
                throw new IllegalArgumentException("expected true or false, got: " + rawValue);
            }
            return Boolean.parseBoolean(trimmed);
        }
        if (current instanceof Integer) {
            // Decimals and values outside the int range throw NumberFormatException, which set()
            // reports as an invalid value.
            return Integer.parseInt(rawValue.trim());
        }
        if (current instanceof Long) {
            return Long.parseLong(rawValue.trim());
        }
        if (current instanceof Double) {
            return Double.parseDouble(rawValue.trim());
        }
        if (current instanceof List<?>) {
            // Blank input or "(empty)" clears the list.
            if (rawValue.isBlank() || rawValue.trim().equalsIgnoreCase("(empty)")) {
                return List.of();
            }
            // Empty elements are dropped, e.g. "a, ,b" gives [a, b]. Elements stay strings
            // whatever the list held before.
            return Arrays.stream(rawValue.split(","))
                    .map(String::trim)
                    .filter(s -> !s.isEmpty())
                    .toList();
        }
        // Plain strings are not trimmed.
        return rawValue; // plain strings pass through unchanged
    }
}
