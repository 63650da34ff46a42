package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * Result of creating a nation: the outcome code plus, on success, the created
 * nation's id and name, or a free-form detail string.
 */
public record NationCreateOutcome(NationCreateResult result, UUID nationId, String name, String detail) {
    /**
     * A code-only outcome with no id, name, or detail.
     */
    public static NationCreateOutcome of(NationCreateResult result) {
        // Failure codes use this form; nationId, name and detail are all null, so check result
        // before reading them.
        return new NationCreateOutcome(result, null, null, null);
    }
}
