package dev.zendenex.warringnations.api;

import java.util.Set;
import java.util.UUID;

/**
 * Read-only snapshot of one nation role plus its effective permissions.
 * {@link #permissions} is the role's directly-granted set.
 */
public record NationRoleView(UUID id, String name, int color, UUID parentRoleId, boolean supreme,
                             Set<String> permissions, Set<String> customPermissions,
                             Set<String> effectivePermissions, Set<String> effectiveCustomPermissions,
                             boolean effectivelySupreme) { }
