package dev.zendenex.nationsandwars.nation;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * A custom nation role. Each member points at a {@link NationRoleId}; this holds the
 * role's own permission set and a display color. Immutable; mutations return new records.
 */
public record NationCustomRole(
        NationRoleId id,
        String name,
        Set<NationPermission> permissions,
        int color
) {

    /** Default role color — a muted blue-grey. */
    public static final int DEFAULT_COLOR = 0xFF9AA5B1;

    public NationCustomRole {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(name, "name");
        // Null or empty permissions become Set.of(). Otherwise Set.copyOf makes an immutable copy,
        // so later changes to the caller's set don't reach the role, and it throws on null
        // elements.
        permissions = permissions == null || permissions.isEmpty()
                ? Set.of()
                : Set.copyOf(permissions);
        // color is a packed ARGB int and keeps whatever it was built with.
    }

    /** Builds a role with the {@linkplain #DEFAULT_COLOR default} display color. */
    public NationCustomRole(NationRoleId id, String name, Set<NationPermission> permissions) {
        this(id, name, permissions, DEFAULT_COLOR);
    }

    public static NationCustomRole of(NationRoleId id, String name, Set<NationPermission> permissions) {
        return new NationCustomRole(id, name, permissions);
    }

    public static NationCustomRole of(NationRoleId id, String name, Set<NationPermission> permissions, int color) {
        return new NationCustomRole(id, name, permissions, color);
    }

    public boolean has(NationPermission permission) {
        return permission != null && permissions.contains(permission);
    }

    public NationCustomRole withName(String newName) {
        // A null newName throws here rather than reaching the constructor check.
        return newName.equals(name) ? this : new NationCustomRole(id, newName, permissions, color);
    }

    public NationCustomRole withPermission(NationPermission permission, boolean granted) {
        // Returns the same instance when the permission is null or already in the requested state,
        // so callers can compare by identity to detect a change.
        if (permission == null || granted == permissions.contains(permission)) {
            return this;
        }
        // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so the empty
        // case starts from noneOf instead.
        EnumSet<NationPermission> next = permissions.isEmpty()
                ? EnumSet.noneOf(NationPermission.class)
                : EnumSet.copyOf(permissions);
        if (granted) {
            next.add(permission);
        } else {
            next.remove(permission);
        }
        return new NationCustomRole(id, name, next, color);
    }

    public NationCustomRole withColor(int newColor) {
        return color == newColor ? this : new NationCustomRole(id, name, permissions, newColor);
    }
}
