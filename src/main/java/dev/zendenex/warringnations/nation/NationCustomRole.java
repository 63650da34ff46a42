package dev.zendenex.warringnations.nation;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A user-defined role with a user-supplied permission set.
 *
 * <p><b>Identity vs naming.</b> {@link #id} is the role identifier; {@link #name}
 * is the user-set display label. Renaming a role keeps the same id.
 *
 * <p>Permissions are stored as immutable copies inside the record, so a role object can be
 * safely stored in a shared map without aliasing. Mutation paths ({@link #withName},
 * {@link #withPermission}, {@link #withCustomPermission}, ...) build a new record.
 *
 * <p>Two permission axes:
 * <ul>
 *   <li>{@link #permissions} - the built-in {@link NationPermission} enum.</li>
 *   <li>{@link #customPermissions} - a set of free-form <em>string keys</em> defined by an
 *       integration.</li>
 * </ul>
 */
public record NationCustomRole(NationRoleId id, String name, Set<NationPermission> permissions, int color,
                               NationRoleId parentRoleId, boolean supreme, Set<String> customPermissions) {
    /** Default color for a fresh custom role. */
    public static final int DEFAULT_COLOR = 0xFF9AA5B1;

    /**
     * Full constructor. Permissions are defensively copied; null or empty inputs collapse to {@link Set#of()}.
     *
     * @param id the role identifier
     * @param name user-facing label
     * @param permissions built-in enum perms the role grants
     * @param color packed ARGB display color
     * @param parentRoleId the parent role, or null
     * @param supreme the supreme flag
     * @param customPermissions free-form string permission keys the role grants
     */
    public NationCustomRole {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(name, "name");
        // Set.copyOf yields an immutable set and throws on null elements. Null and empty inputs
        // share Set.of().
        permissions = (permissions == null || permissions.isEmpty())? Set.of(): Set.copyOf(permissions);
        customPermissions = (customPermissions == null || customPermissions.isEmpty())? Set.of(): Set.copyOf(customPermissions);
    }

    /** Convenience constructor - defaults the color to {@link #DEFAULT_COLOR}. */
    public NationCustomRole(NationRoleId id, String name, Set<NationPermission> permissions) { this(id, name, permissions, DEFAULT_COLOR); }

    /** Convenience constructor without a parent / supreme / custom permissions. */
    public NationCustomRole(NationRoleId id, String name, Set<NationPermission> permissions, int color) {
        // Defaults are no parent, not supreme, and no custom permissions.
        this(id, name, permissions, color, null, false, Set.of());
    }

    /** Factory alias for the three-argument constructor. */
    public static NationCustomRole of(NationRoleId id, String name, Set<NationPermission> permissions) { return new NationCustomRole(id, name, permissions); }

    /** Factory alias for the constructor with a color. */
    public static NationCustomRole of(NationRoleId id, String name, Set<NationPermission> permissions, int color) {
        return new NationCustomRole(id, name, permissions, color);
    }

    /** True when this role grants {@code perm}. */
    public boolean has(NationPermission perm) { return perm != null && permissions.contains(perm); }

    /** True when this role grants the free-form permission {@code key}. */
    public boolean hasCustom(String key) { return key != null && customPermissions.contains(key); }

    /** Return a copy with a replaced display label, or {@code this} when {@code newName} matches. The {@link #id} is preserved. */
    public NationCustomRole withName(String newName) {
        // A null newName throws NullPointerException. The name is not trimmed or length-checked
        // here.
        return newName.equals(name)? this: new NationCustomRole(id, newName, permissions, color, parentRoleId, supreme, customPermissions);
    }

    /**
     * Return a copy with {@code perm} granted or revoked, or {@code this} if the state is unchanged.
     *
     * @param grant true to add, false to remove
     */
    public NationCustomRole withPermission(NationPermission perm, boolean grant) {
        // Returning this for a null or unchanged input lets callers detect "no change" by
        // identity.
        if(perm == null || grant == permissions.contains(perm)) return this;
        // EnumSet.copyOf throws on an empty collection that is not an EnumSet, hence the noneOf
        // branch.
        EnumSet<NationPermission> updated = permissions.isEmpty()? EnumSet.noneOf(NationPermission.class): EnumSet.copyOf(permissions);
        if(grant) updated.add(perm); else updated.remove(perm);

        // The canonical constructor copies updated into an immutable set, so the EnumSet never
        // escapes.
        return new NationCustomRole(id, name, updated, color, parentRoleId, supreme, customPermissions);
    }

    /**
     * Return a copy with the free-form custom permission {@code key} granted or revoked, or
     * {@code this} if unchanged.
     *
     * @param grant true to add, false to remove
     */
    public NationCustomRole withCustomPermission(String key, boolean grant) {
        if(key == null || grant == customPermissions.contains(key)) return this;
        // This order is lost anyway, because the constructor runs Set.copyOf.
        Set<String> updated = new LinkedHashSet<>(customPermissions);
        if(grant) updated.add(key); else updated.remove(key);

        return new NationCustomRole(id, name, permissions, color, parentRoleId, supreme, updated);
    }

    /** Return a copy with a replaced display color, or {@code this} when unchanged. */
    public NationCustomRole withColor(int newColor) {
        return color == newColor? this: new NationCustomRole(id, name, permissions, newColor, parentRoleId, supreme, customPermissions);
    }

    /**
     * Return a copy with a replaced parent, or {@code this} when unchanged.
     */
    public NationCustomRole withParentRoleId(NationRoleId newParent) {
        // Objects.equals treats null as "no parent", so clearing the parent twice returns this.
        return Objects.equals(parentRoleId, newParent)? this: new NationCustomRole(id, name, permissions, color, newParent, supreme, customPermissions);
    }

    /** Return a copy with a replaced {@link #supreme} flag, or {@code this} when unchanged. */
    public NationCustomRole withSupreme(boolean newSupreme) {
        return supreme == newSupreme? this: new NationCustomRole(id, name, permissions, color, parentRoleId, newSupreme, customPermissions);
    }
}
