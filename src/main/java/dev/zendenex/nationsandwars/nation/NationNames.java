package dev.zendenex.nationsandwars.nation;

/**
 * Validation for nation names. Names live in player-visible contexts, so length and
 * content are constrained to keep them renderable and to block colour-code injection.
 */
public final class NationNames {

    /** Minimum nation name length. */
    public static final int MIN = 3;

    /** Maximum nation name length. */
    public static final int MAX = 32;

    private static final char SECTION_SIGN = '\u00a7';

    private NationNames() { }

    /**
     * Validates a proposed nation name.
     *
     * @return {@code null} when valid, otherwise a short, player-facing reason
     */
    public static String validate(String raw) {
        if (raw == null) return "Nation name is required.";
        // Limits apply to the trimmed text and count UTF-16 chars. Only a reason is returned, so
        // callers must trim before storing.
        String name = raw.trim();
        if (name.length() < MIN) return "Nation name must be at least " + MIN + " characters.";
        if (name.length() > MAX) return "Nation name must be at most " + MAX + " characters.";
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // The section sign starts in-game formatting codes, so it is rejected anywhere in the
            // name.
            if (c == SECTION_SIGN) {
                return "Nation name cannot contain formatting codes.";
            }
            // Rejects C0 controls and DEL; other characters, including C1 controls, pass.
            if (c < 0x20 || c == 0x7F) {
                return "Nation name cannot contain control characters.";
            }
        }
        return null;
    }
}
