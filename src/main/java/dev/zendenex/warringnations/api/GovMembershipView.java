package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * Read-only membership in a governance entity. The subject is either a player UUID
 * ({@link #subjectIsNation} false) or a nation (true).
 *
 * @param role the membership role name
 * @param since when the term began
 * @param until when the term ends, or {@code null} if open-ended
 */
public record GovMembershipView(UUID entity, UUID subjectId, boolean subjectIsNation, String role,
                                long since, Long until) { }
