package dev.zendenex.warringnations.diplomacy;

import dev.zendenex.warringnations.nation.NationId;

/** One recorded change to the relation between two nations - an entry in the diplomacy history. */
public record DiplomacyRecord(
        NationId from,
        String fromName,
        NationId to,
        String toName,
        RelationState oldState,
        RelationState newState,
        long changedAt
) {
    /** Human-readable one-liner describing the change. */
    public String summary() {
        // The switch covers every RelationState constant with no default, so adding a constant
        // fails to compile until this handles it. ENEMY reads as one-sided, ALLY as mutual, and
        // NEUTRAL wording depends on whether an alliance ended.
        return switch (newState) {
            case ALLY -> fromName + " and " + toName + " formed an alliance";
            case ENEMY -> fromName + " declared " + toName + " an enemy";
            case NEUTRAL -> oldState == RelationState.ALLY
                    ? fromName + " and " + toName + " ended their alliance"
                    : fromName + " and " + toName + " returned to neutral";
        };
    }
}
