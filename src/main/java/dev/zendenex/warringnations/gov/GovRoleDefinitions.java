/*
 * Holds an ordered, unmodifiable list of government role definitions, and every change returns a
 * new instance while the receiver stays as it was. A change finds the target role by id, copies
 * the list, applies the role's own with-method to the copied entry and wraps the result. Adding
 * checks names, re-parenting rejects self-parenting and cycles, and removal detaches children.
 * Effective permissions and supremacy come from RoleInheritanceResolver, which is given an id
 * lookup and a parent accessor over this instance and walks the parent links through it.
 */
package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.role.RoleInheritanceResolver;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

/**
 * Immutable, value-semantic collection of government role definitions.
 * Every modifying operation returns a new instance.
 */
public final class GovRoleDefinitions {

    private final List<GovRoleDefinition> roles;

    private GovRoleDefinitions(List<GovRoleDefinition> roles) {
        // List.copyOf makes an unmodifiable copy, so list() can hand it out directly and later
        // edits to the caller's list have no effect here. It throws a NullPointerException if any
        // element is null.
        this.roles = List.copyOf(roles);
    }

    public static GovRoleDefinitions empty() {
        return new GovRoleDefinitions(List.of());
    }

    public static GovRoleDefinitions of(List<GovRoleDefinition> roles) {
        // A null list is treated as empty rather than rejected.
        return new GovRoleDefinitions(roles == null ? List.of() : roles);
    }

    public List<GovRoleDefinition> list() {
        return roles;
    }

    public Optional<GovRoleDefinition> byId(UUID id) {
        if (id == null) {
            return Optional.empty();
        }
        // This is a linear scan that returns the first role whose id matches. A null id returns
        // empty before any comparison is made.
        return roles.stream().filter(r -> r.id().equals(id)).findFirst();
    }

    /**
     * Looks up a role by name, case-insensitively; the given name is
     * trimmed before comparing.
     */
    public Optional<GovRoleDefinition> byName(String name) {
        if (name == null) {
            return Optional.empty();
        }
        // Only the argument is trimmed. For example, with a role stored as "Chancellor", the
        // argument " chancellor " becomes "chancellor" and matches, ignoring case.
        String target = name.trim();
        return roles.stream().filter(r -> r.name().equalsIgnoreCase(target)).findFirst();
    }

    public GovRoleDefinitions withRoleAdded(GovRoleDefinition role) {
        Objects.requireNonNull(role, "role");
        // Uniqueness is checked by name through byName, so a new name that differs from an
        // existing one only in case or in surrounding spaces is rejected. Ids are not checked
        // here.
        if (byName(role.name()).isPresent()) {
            throw new IllegalArgumentException("A role named '" + role.name() + "' already exists");
        }
        List<GovRoleDefinition> copy = new ArrayList<>(roles);
        copy.add(role);
        return new GovRoleDefinitions(copy);
    }

    public GovRoleDefinitions withRoleRemoved(UUID id) {
        // This fails before any copying if the id is null or absent.
        byId(id).orElseThrow(() -> new IllegalArgumentException("No such role"));
        List<GovRoleDefinition> copy = new ArrayList<>(roles);
        copy.removeIf(r -> r.id().equals(id));

        // Detach any role that named the deleted one as its parent, so no
        // parentRoleId is left pointing at a role no longer in the collection.
        for (int i = 0; i < copy.size(); i++) {
            // A detached child keeps its own grants but becomes a root, so effectivePermissions
            // and isEffectivelySupreme no longer count anything from the removed role's chain for
            // it.
            if (id.equals(copy.get(i).parentRoleId())) {
                copy.set(i, copy.get(i).withParentRoleId(null));
            }
        }
        return new GovRoleDefinitions(copy);
    }

    public GovRoleDefinitions withParent(UUID childRoleId, UUID parentRoleId) {
        byId(childRoleId).orElseThrow(() -> new IllegalArgumentException("No such role"));
        // A null parent clears the link and skips every check, because removing a link cannot
        // create a loop.
        if (parentRoleId != null) {
            // The self-parent case is rejected here, before the resolver's walk.
            if (parentRoleId.equals(childRoleId)) {
                throw new IllegalArgumentException("A role cannot be its own parent");
            }
            byId(parentRoleId).orElseThrow(() -> new IllegalArgumentException("No such parent role"));
            // The resolver looks roles up in this unchanged instance, and the supplied exception
            // is what gets thrown when the new link would close an inheritance loop.
            RoleInheritanceResolver.rejectCycle(
                    childRoleId, parentRoleId,
                    id -> byId(id).orElse(null), GovRoleDefinition::parentRoleId,
                    () -> new IllegalArgumentException("That would create a role-inheritance cycle"));
        }
        return replace(childRoleId, r -> r.withParentRoleId(parentRoleId));
    }

    public GovRoleDefinitions withSupreme(UUID roleId, boolean supreme) {
        // This sets only the role's own flag. isEffectivelySupreme also checks its ancestors.
        return replace(roleId, r -> r.withSupreme(supreme));
    }

    public GovRoleDefinitions withPermission(UUID roleId, NationPermission permission, boolean grant) {
        return replace(roleId, r -> r.withPermission(permission, grant));
    }

    public GovRoleDefinitions withCustomPermission(UUID roleId, String key, boolean grant) {
        return replace(roleId, r -> r.withCustomPermission(key, grant));
    }

    /** Effective permissions for one role: its own grants plus those of its
     * whole ancestor chain. The walk itself is done by
     * {@link RoleInheritanceResolver}.
     */
    public Set<NationPermission> effectivePermissions(UUID roleId) {
        // Lookups go through byId on this instance, and the empty EnumSet is passed in as the
        // starting set for the collected grants.
        return RoleInheritanceResolver.effectiveGrants(
                roleId,
                id -> byId(id).orElse(null),
                GovRoleDefinition::parentRoleId,
                GovRoleDefinition::permissions,
                EnumSet.noneOf(NationPermission.class));
    }

    /** Effective custom permission keys for one role — same
     * inheritance walk as {@link #effectivePermissions}. */
    public Set<String> effectiveCustomPermissions(UUID roleId) {
        // A LinkedHashSet is the starting set here because custom keys are strings, which an
        // EnumSet cannot hold.
        return RoleInheritanceResolver.effectiveGrants(
                roleId,
                id -> byId(id).orElse(null),
                GovRoleDefinition::parentRoleId,
                GovRoleDefinition::customPermissions,
                new LinkedHashSet<>());
    }

    /** True if this role — or any role in its inheritance chain — is
     * supreme. */
    public boolean isEffectivelySupreme(UUID roleId) {
        return RoleInheritanceResolver.anyInChainMatches(
                roleId,
                id -> byId(id).orElse(null),
                GovRoleDefinition::parentRoleId,
                GovRoleDefinition::supreme);
    }

    /**
     * The index is found in this instance's list and replaced only in the copy, so the receiver is
     * left unchanged. Only the first role with a matching id is transformed, and a null or unknown
     * id throws because no id equals it.
     */
    private GovRoleDefinitions replace(UUID roleId, UnaryOperator<GovRoleDefinition> transform) {
        int index = -1;
        for (int i = 0; i < roles.size(); i++) {
            if (roles.get(i).id().equals(roleId)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            throw new IllegalArgumentException("No such role");
        }
        List<GovRoleDefinition> copy = new ArrayList<>(roles);
        copy.set(index, transform.apply(copy.get(index)));
        return new GovRoleDefinitions(copy);
    }

    @Override
    public boolean equals(Object other) {
        // Equality is list equality, so order matters: the same roles added in a different order
        // are not equal.
        return other instanceof GovRoleDefinitions o && roles.equals(o.roles);
    }

    @Override
    public int hashCode() {
        return roles.hashCode();
    }
}
