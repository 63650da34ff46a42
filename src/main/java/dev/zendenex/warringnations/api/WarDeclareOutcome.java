package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * Result of declaring a war: the outcome code plus, on the success paths, the
 * started war's id, or a free-form detail string.
 */
public record WarDeclareOutcome(WarDeclareResult result, UUID warId, String detail) {
    /**
     * A code-only outcome with no war id or detail.
     */
    public static WarDeclareOutcome of(WarDeclareResult result) {
        // Failure form: warId and detail are null, so read warId only after checking result.
        return new WarDeclareOutcome(result, null, null);
    }
}
