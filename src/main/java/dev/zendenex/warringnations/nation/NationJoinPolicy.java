/*
 * Lists the join rules a nation can use, each with a display label.
 */
package dev.zendenex.warringnations.nation;

public enum NationJoinPolicy {
    OPEN("Open"),
    APPLICATION("Application"),
    INVITE_ONLY("Invite-only");

    private final String displayName;

    NationJoinPolicy(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Returns null for null or unmatched input. Otherwise it trims, maps hyphens to underscores
     * and compares case-insensitively with both the constant name and the display name, so '
     * invite-only ' matches INVITE_ONLY.
     */
    public static NationJoinPolicy parse(String input) {
        if (input == null) {
            return null;
        }
        String normalized = input.trim().replace('-', '_');
        for (NationJoinPolicy policy : values()) {
            if (policy.name().equalsIgnoreCase(normalized)
                    || policy.displayName.replace('-', '_').equalsIgnoreCase(normalized)) {
                return policy;
            }
        }
        return null;
    }
}
