package dev.zendenex.warringnations.nation;

import java.util.Locale;
import java.util.Set;

/**
 * Validation rules for a nation's short tag: 2-5 alphanumeric characters and a small
 * blacklist of obvious profanity / reserved words. This validates shape only.
 */
public final class NationTags {

    public static final int MIN = 2;
    public static final int MAX = 5;

    /** Simple built-in blacklist. */
    private static final Set<String> BLACKLIST = Set.of(
            "ASS", "ARSE", "ANUS", "ANAL", "CUM", "FAP", "TIT", "TITS", "FUCK", "SHIT",
            "CUNT", "COCK", "DICK", "PISS", "WANK", "SLUT", "RAPE", "PORN", "FAG", "FAGS",
            "KKK", "NAZI", "NIG", "NIGA", "KIKE", "COON", "DYKE", "SPIC",
            "ISIS", "ISIL", "MOD", "DEV", "ADMIN", "STAFF", "OWNER");

    private NationTags() {}

    /**
     * Validates a proposed tag. Returns {@code null} when valid, otherwise a
     * human-readable reason.
     */
    public static String validate(String raw) {
        if (raw == null || raw.isBlank()) return "Tag is required.";
        // Every check below sees the trimmed, upper-cased form, the same form normalise() stores.
        // For example, " ab1 " is checked as "AB1".
        String tag = raw.trim().toUpperCase(Locale.ROOT);
        if (tag.length() < MIN) return "Tag must be at least " + MIN + " characters.";
        if (tag.length() > MAX) return "Tag must be at most " + MAX + " characters.";
        for (int i = 0; i < tag.length(); i++) {
            char c = tag.charAt(i);
            // Only ASCII A-Z and 0-9 pass, so accented letters and other scripts are rejected even
            // after upper-casing.
            boolean alnum = (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
            if (!alnum) return "Tag may only contain letters and numbers.";
        }
        // This is an exact whole-tag match; a blacklisted word inside a longer tag is not caught.
        if (BLACKLIST.contains(tag)) return "That tag is not allowed.";
        return null;
    }

    /** Normalises to the stored form (trimmed, upper-case). */
    public static String normalise(String raw) {
        // This does no validation, and a null raw throws NullPointerException, so call validate()
        // first.
        return raw.trim().toUpperCase(Locale.ROOT);
    }
}
