/*
 * Validates role names, returning a user-facing message or null. The trimmed name must be 2 to 24
 * characters with no section sign and no control characters. NationRegions also applies these
 * rules to region names.
 */
package dev.zendenex.warringnations.nation;

public final class NationRoleNames {
    public static final int MIN = 2;
    public static final int MAX = 24;
    private static final char SECTION_SIGN = '\u00a7';

    private NationRoleNames() {}

    public static String validate(String name) {
        if (name == null) return "Role name is required.";
        String trimmed = name.trim();
        if (trimmed.length() < MIN) return "Role name must be at least " + MIN + " characters.";
        if (trimmed.length() > MAX) return "Role name must be at most " + MAX + " characters.";
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (c == SECTION_SIGN) return "Role name cannot contain formatting codes.";
            // Rejects characters below 0x20 and DEL (0x7f); other non-ASCII characters pass.
            if (c < 0x20 || c == 0x7f) return "Role name cannot contain control characters.";
        }
        return null;
    }
}
