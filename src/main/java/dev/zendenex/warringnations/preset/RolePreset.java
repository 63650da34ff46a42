package dev.zendenex.warringnations.preset;

import dev.zendenex.warringnations.nation.NationPermission;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * One role definition carried by a preset. The parent role is referenced by its
 * {@link #name()} rather than by a runtime id.
 *
 * @param name              the role name, also used to resolve {@link #parentRoleName}.
 * @param color             the role's color.
 * @param permissions       the built-in permissions this role grants.
 * @param customPermissions custom permission strings this role grants.
 * @param supreme           whether this is a supreme role.
 * @param parentRoleName    the name of the parent role, if any.
 */
public record RolePreset(
        String name,
        int color,
        Set<NationPermission> permissions,
        Set<String> customPermissions,
        boolean supreme,
        Optional<String> parentRoleName) {

    public RolePreset(String name, int color, Set<NationPermission> permissions,
                      Set<String> customPermissions, boolean supreme, Optional<String> parentRoleName) {
        // name must be non-null and non-blank because parent roles are resolved by name.
        this.name = Objects.requireNonNull(name, "name");
        if (name.isBlank()) {
            throw new IllegalArgumentException("Role preset name must not be blank");
        }
        // Null sets become empty sets. Set.copyOf makes the sets immutable and throws on null
        // elements.
        this.permissions = permissions == null ? Set.of() : Set.copyOf(permissions);
        this.customPermissions = customPermissions == null ? Set.of() : Set.copyOf(customPermissions);
        // A null Optional becomes empty. Whether the parent name matches another role is not
        // checked here.
        this.parentRoleName = parentRoleName == null ? Optional.empty() : parentRoleName;
        this.color = color;
        this.supreme = supreme;
    }
}
