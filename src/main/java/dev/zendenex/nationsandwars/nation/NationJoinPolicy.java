package dev.zendenex.nationsandwars.nation;

/**
 * A nation's recruitment policy — how a player gets in.
 *
 * <ul>
 *   <li>{@link #OPEN}</li>
 *   <li>{@link #APPLICATION}</li>
 *   <li>{@link #INVITE_ONLY}</li>
 * </ul>
 */
public enum NationJoinPolicy {
    OPEN("Open"),
    APPLICATION("Application"),
    INVITE_ONLY("Invite-only");

    private final String displayName;

    NationJoinPolicy(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() { return displayName; }

    /**
     * Parses a typed policy name back to a value. Accepts the enum names
     * ({@code OPEN}, {@code APPLICATION}, {@code INVITE_ONLY}) and the display names,
     * case-insensitively and with {@code -} allowed in place of {@code _}.
     *
     * @return the policy, or {@code null} if the text matches none
     */
    public static NationJoinPolicy parse(String text) {
        if (text == null) return null;
        // Trimmed and normalised so "invite-only", "INVITE_ONLY" and " Invite_Only " all match.
        String t = text.trim().replace('-', '_');
        for (NationJoinPolicy p : values()) {
            // The display name is normalised the same way: "Invite-only" becomes "Invite_only",
            // which equals "invite_only" ignoring case.
            if (p.name().equalsIgnoreCase(t) || p.displayName.replace('-', '_').equalsIgnoreCase(t)) {
                return p;
            }
        }
        // Unknown text yields null rather than throwing. A space in place of the hyphen ("invite
        // only") does not match.
        return null;
    }
}
