package dev.zendenex.warringnations.nation;

/**
 * The strength/power scale a nation is measured on, with a display name, a tier
 * number and a war power rating per tier.
 */
public enum NationTier {
    PROVINCE("Province", 1, 5),
    REGION("Region", 2, 10),
    NATION("Nation", 3, 20),
    EMPIRE("Empire", 4, 30),
    SUPERPOWER("Superpower", 5, 50);

    private final String displayName;
    private final int tierNumber;
    private final int warPowerRating;

    NationTier(String displayName, int tierNumber, int warPowerRating) {
        this.displayName = displayName;
        this.tierNumber = tierNumber;
        this.warPowerRating = warPowerRating;
    }

    public String displayName() {
        return this.displayName;
    }

    public int tierNumber() {
        return this.tierNumber;
    }

    public int warPowerRating() {
        return this.warPowerRating;
    }

    /**
     * Tier weight, expressed as {@code warPowerRating / 5} (Province 1 … Superpower 10).
     */
    public int weight() {
        // Integer division. Every rating is a multiple of 5, so the result is exact: 5→1, 10→2,
        // 20→4, 30→6, 50→10.
        return this.warPowerRating / 5;
    }

    /** Parses by enum name, display name or tier number (1-5). */
    public static NationTier parse(String raw) {
        if (raw == null) {
            return null;
        }
        String query = raw.trim();
        // The first match in declaration order wins. The tier number is compared as exact text
        // after trimming, so "3" matches but "03" does not.
        for (NationTier tier : NationTier.values()) {
            if (tier.name().equalsIgnoreCase(query)
                    || tier.displayName.equalsIgnoreCase(query)
                    || Integer.toString(tier.tierNumber).equals(query)) {
                return tier;
            }
        }
        // Returns null rather than throwing on an unknown value, so callers must check for it.
        return null;
    }
}
