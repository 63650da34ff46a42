/*
 * Checks and converts nation names. validate returns a user-facing error message, or null when the
 * trimmed name is 3 to 32 characters with no section sign and no control characters. toStorage
 * swaps spaces for underscores, and normalize turns underscores back into spaces.
 */
package dev.zendenex.warringnations.nation;

public final class NationNames {
    public static final int MIN = 3;
    public static final int MAX = 32;
    private static final char SECTION_SIGN = '\u00a7';

    private NationNames() {}

    public static String validate(String name) {
        if (name == null) return "Nation name is required.";
        String trimmed = name.trim();
        if (trimmed.length() < MIN) return "Nation name must be at least " + MIN + " characters.";
        if (trimmed.length() > MAX) return "Nation name must be at most " + MAX + " characters.";
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (c == SECTION_SIGN) return "Nation name cannot contain formatting codes.";
            // Rejects characters below 0x20 and DEL (0x7f).
            if (c < 0x20 || c == 0x7f) return "Nation name cannot contain control characters.";
        }
        return null;
    }

    public static String normalize(String name) {
        if (name == null) return "";
        // Example: "  Red__Empire " trims to "Red__Empire", becomes "Red  Empire", and then
        // collapses to "Red Empire".
        return name.trim().replace('_', ' ').replaceAll(" {2,}", " ");
    }

    public static String toStorage(String name) {
        return name == null ? "" : name.replace(' ', '_');
    }
}
