/*
 * Records that a subject holds a role in an entity from time since; until is a nullable end, and
 * the four-argument constructor leaves it null.
 */
package dev.zendenex.warringnations.gov;

import java.util.Objects;

/**
 * A subject's membership in a governance entity with a particular role.
 */
public record GovMembership(
        GovEntityId entity,
        GovSubject subject,
        String role,
        long since,
        Long until
) {
    public GovMembership {
        Objects.requireNonNull(entity, "entity");
        Objects.requireNonNull(subject, "subject");
        Objects.requireNonNull(role, "role");
    }

    public GovMembership(GovEntityId entity, GovSubject subject, String role, long since) {
        this(entity, subject, role, since, null);
    }
}
