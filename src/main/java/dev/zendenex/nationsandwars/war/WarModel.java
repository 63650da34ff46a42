/*
 * Enumerates the war models a session can run, each with a display name and a player-facing
 * description. The frontline engine switches on the model to pick its per-tick logic, and outcome
 * resolution annexes the defender's home chunk only when an attacker wins a SIEGE war.
 */
package dev.zendenex.nationsandwars.war;

public enum WarModel {
    CHUNK_CAPTURE(
            "Chunk Capture",
            "Armies stand in enemy chunks to capture them. First to score limit wins."
    ),
    ATTRITION(
            "Attrition",
            "Score points by killing enemies in war zones. No territory changes."
    ),
    SIEGE(
            "Siege",
            "Attacker must hold the defender's home chunk. Defender wins by surviving the war timer."
    ),
    OBJECTIVES(
            "Objectives",
            "Capture all enemy banner objectives to win."
    ),
    NEGOTIATED(
            "Negotiated",
            "War score determines negotiating power. War ends by peace treaty or timeout."
    ),
    /**
     * The engine scores each chunk captured here using both nations' tier weights, not a flat
     * point.
     */
    CONQUEST(
            "Conquest",
            "Tier-scaled total war. A nation's progression tier is its military might: "
            + "higher tiers capture far faster and are far harder to conquer. Captured "
            + "land is annexed; the defender wins by surviving."
    );

    private final String displayName;
    private final String description;

    WarModel(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String displayName() { return displayName; }
    public String description() { return description; }
}
