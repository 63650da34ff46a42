package dev.zendenex.nationsandwars.nation;

/**
 * Validation for {@linkplain NationCustomRole custom nation role} names. Length and
 * content are constrained to keep them renderable and to block colour-code injection.
 */
public final class NationRoleNames {

    /** Minimum role name length. */
    public static final int MIN = 2;

    /** Maximum role name length. */
    public static final int MAX = 24;

    private static final char SECTION_SIGN = '\u00a7';

    private NationRoleNames() { }

    /**
     * Validates a proposed role name.
     *
     * @return {@code null} when valid, otherwise a short, player-facing reason
     */
    public static String validate(String raw) {
        if (raw == null) return "Role name is required.";
        // Limits apply to the trimmed text and count UTF-16 chars; callers must trim before
        // storing the name.
        String name = raw.trim();
        if (name.length() < MIN) return "Role name must be at least " + MIN + " characters.";
        if (name.length() > MAX) return "Role name must be at most " + MAX + " characters.";
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // The section sign starts in-game formatting codes, so it is rejected anywhere in the
            // name.
            if (c == SECTION_SIGN) {
                return "Role name cannot contain formatting codes.";
            }
            // Rejects C0 controls and DEL; other characters, including C1 controls, pass.
            if (c < 0x20 || c == 0x7F) {
                return "Role name cannot contain control characters.";
            }
        }
        return null;
    }
}
