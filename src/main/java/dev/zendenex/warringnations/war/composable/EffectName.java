package dev.zendenex.warringnations.war.composable;

import java.util.Optional;

/**
 * The effect names usable inside script hooks. Wire names are the snake_case strings used in
 * war-type JSON.
 */
public enum EffectName {
    ADD_SCORE("add_score"),
    TRANSFER_CLAIM("transfer_claim"),
    ANNEX_CLAIMS("annex_claims"),
    BROADCAST_MESSAGE("broadcast_message"),
    END_WAR("end_war"),
    SET_VARIABLE("set_variable"),
    GRANT_TREASURY("grant_treasury"),
    TAKE_TREASURY("take_treasury");

    private final String wireName;

    EffectName(String wireName) {
        this.wireName = wireName;
    }

    public String wireName() {
        return wireName;
    }

    /**
     * Matching is exact and case-sensitive, so "Add_Score" gives empty. A null argument also gives
     * empty, because String.equals(null) is false.
     */
    public static Optional<EffectName> fromWireName(String wireName) {
        for (EffectName e : values()) {
            if (e.wireName.equals(wireName)) return Optional.of(e);
        }
        return Optional.empty();
    }
}
