package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.role.RoleInheritanceResolver;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * A nation's role set: an <em>ordered</em> list of named, permission-bearing roles
 * from most to least senior (index 0 = most senior).
 *
 * <p>This is immutable in value terms: every change method returns a fresh
 * instance, this class does no event construction, and it is therefore testable
 * without a running server.
 */
public final class NationRoles {

    /** Default colour seeded onto the built-in Officer role (ARGB). */
    public static final int OFFICER_SEED_COLOR  = 0xFF4AA0E6;
    /** Default colour seeded onto the built-in Member role (ARGB). */
    public static final int MEMBER_SEED_COLOR   = 0xFF4DB867;

    private final List<NationCustomRole> roles;

    private NationRoles(List<NationCustomRole> roles) {
        // List.copyOf takes an unmodifiable copy, so later changes to the caller's list never
        // reach this instance, and list() can hand the field out directly. A null element throws
        // NullPointerException here.
        this.roles = List.copyOf(roles);
    }

    public static NationRoles of(List<NationCustomRole> roles) {
        Objects.requireNonNull(roles);
        return new NationRoles(roles);
    }

    /** The two built-in, editable roles every nation starts with. */
    public static NationRoles seedDefaults() {
        NationCustomRole officer = new NationCustomRole(NationRoleId.random(), "Officer",
                EnumSet.of(NationPermission.INVITE_MEMBERS, NationPermission.KICK_MEMBERS,
                        NationPermission.CLAIM_LAND, NationPermission.UNCLAIM_LAND,
                        NationPermission.SET_HOME, NationPermission.ACCESS_ADMIN_CHEST,
                        NationPermission.MANAGE_APPLICANTS, NationPermission.SET_MOTD),
                OFFICER_SEED_COLOR);
        NationCustomRole member = new NationCustomRole(NationRoleId.random(), "Member",
                EnumSet.of(NationPermission.ACCESS_ADMIN_CHEST), MEMBER_SEED_COLOR);
        // The order is the seniority: Officer is rank 0 and Member is rank 1.
        return new NationRoles(List.of(officer, member));
    }

    /** Roles ordered most to least senior. */
    public List<NationCustomRole> list() {
        return roles;
    }

    public int size() {
        return roles.size();
    }

    public Optional<NationCustomRole> byId(NationRoleId roleId) {
        if (roleId == null) return Optional.empty();
        return roles.stream().filter(role -> role.id().equals(roleId)).findFirst();
    }

    public Optional<NationCustomRole> byName(String name) {
        if (name == null) return Optional.empty();
        String clean = name.trim();
        // Matching trims the query and ignores case, the same rule validateNewName uses for
        // duplicates, so "  officer" finds "Officer".
        return roles.stream().filter(role -> role.name().equalsIgnoreCase(clean)).findFirst();
    }

    /** Rank of a role: 0 = most senior, growing downward, or empty if unknown. */
    public OptionalInt rankOf(NationRoleId roleId) {
        if (roleId == null) return OptionalInt.empty();
        for (int i = 0; i < roles.size(); i++) {
            if (roles.get(i).id().equals(roleId)) return OptionalInt.of(i);
        }
        return OptionalInt.empty();
    }

    public NationCustomRole atRank(int rank) {
        // Ranks run from 0 to size()-1; anything else throws IndexOutOfBoundsException.
        return roles.get(rank);
    }

    /** The least senior role. */
    public NationCustomRole lowestRank() {
        // Requires at least one role; on an empty set this throws IndexOutOfBoundsException.
        return roles.get(roles.size() - 1);
    }

    /** Adds a new role at the bottom tier (least senior). */
    public NationRoles withRoleAdded(String name, Set<NationPermission> permissions) {
        // Passing null as the ignored id means every existing role counts as a name clash.
        String problem = validateNewName(name, null);
        if (problem != null) throw new IllegalArgumentException(problem);
        List<NationCustomRole> next = new ArrayList<>(roles);
        // The new role is appended, so it takes the highest rank number and becomes the least
        // senior.
        next.add(new NationCustomRole(NationRoleId.random(), name.trim(), permissions));
        return new NationRoles(next);
    }

    public NationRoles withRoleRenamed(NationRoleId roleId, String newName) {
        // The role being renamed is excluded from the duplicate check, so a case-only rename such
        // as "officer" to "Officer" passes.
        String problem = validateNewName(newName, roleId);
        if (problem != null) throw new IllegalArgumentException(problem);
        return replace(roleId, role -> role.withName(newName.trim()));
    }

    public NationRoles withPermission(NationRoleId roleId, NationPermission permission, boolean granted) {
        return replace(roleId, role -> role.withPermission(permission, granted));
    }

    public NationRoles withColor(NationRoleId roleId, int argb) {
        return replace(roleId, role -> role.withColor(argb));
    }

    /** Sets the parent (reports-to) role, rejecting any cycle; {@code null} detaches. */
    public NationRoles withParent(NationRoleId roleId, NationRoleId parentId) {
        // The role is checked first, so an unknown role reports "No such role" even when the
        // parent is also bad.
        if (rankOf(roleId).isEmpty()) throw new IllegalArgumentException("No such role");
        if (parentId != null) {
            if (parentId.equals(roleId)) throw new IllegalArgumentException("A role cannot be its own parent");
            if (rankOf(parentId).isEmpty()) throw new IllegalArgumentException("No such parent role");
            // The cycle is checked against the current set before the change is applied, so a
            // rejected parent leaves nothing half-changed.
            RoleInheritanceResolver.rejectCycle(
                    roleId, parentId, id -> byId(id).orElse(null), NationCustomRole::parentRoleId,
                    () -> new IllegalArgumentException("That would create a role-inheritance cycle"));
        }
        return replace(roleId, role -> role.withParentRoleId(parentId));
    }

    public NationRoles withSupreme(NationRoleId roleId, boolean supreme) {
        return replace(roleId, role -> role.withSupreme(supreme));
    }

    public NationRoles withCustomPermission(NationRoleId roleId, String key, boolean granted) {
        return replace(roleId, role -> role.withCustomPermission(key, granted));
    }

    /** Native permissions a role holds after inheriting from its parent chain. */
    public Set<NationPermission> effectivePermissions(NationRoleId roleId) {
        return RoleInheritanceResolver.effectiveGrants(
                roleId, id -> byId(id).orElse(null), NationCustomRole::parentRoleId, NationCustomRole::permissions,
                EnumSet.noneOf(NationPermission.class));
    }

    /** Custom permission keys a role holds after inheriting from its parent chain. */
    public Set<String> effectiveCustomPermissions(NationRoleId roleId) {
        return RoleInheritanceResolver.effectiveGrants(
                roleId, id -> byId(id).orElse(null), NationCustomRole::parentRoleId, NationCustomRole::customPermissions,
                new LinkedHashSet<>());
    }

    /** True when the role or any ancestor is supreme. */
    public boolean isEffectivelySupreme(NationRoleId roleId) {
        return RoleInheritanceResolver.anyInChainMatches(
                roleId, id -> byId(id).orElse(null), NationCustomRole::parentRoleId, NationCustomRole::supreme);
    }

    /**
     * Removes a role. Refuses to empty the set (a nation always has at least one
     * role). Roles that had the removed role as parent become roots.
     */
    public NationRoles withRoleRemoved(NationRoleId roleId) {
        if (rankOf(roleId).isEmpty()) throw new IllegalArgumentException("No such role");
        // This runs after the existence check, so an unknown id gives IllegalArgumentException,
        // while removing the last role gives IllegalStateException.
        if (roles.size() <= 1) throw new IllegalStateException("A nation must have at least one role");
        List<NationCustomRole> next = new ArrayList<>(roles);
        next.removeIf(role -> role.id().equals(roleId));
        // Children of the removed role are detached rather than moved to its parent, so no role is
        // left pointing at an id that no longer exists.
        for (int i = 0; i < next.size(); i++) {
            if (roleId.equals(next.get(i).parentRoleId())) {
                next.set(i, next.get(i).withParentRoleId(null));
            }
        }
        return new NationRoles(next);
    }

    public NationRoles withRoleMovedUp(NationRoleId roleId) {
        int rank = rankOf(roleId).orElseThrow(() -> new IllegalArgumentException("No such role"));
        // Moving up means swapping with the neighbour one rank lower in number; for example, rank
        // 2 becomes rank 1 and the role that was at 1 drops to 2.
        if (rank == 0) throw new IllegalStateException("Already the most senior role");
        return swap(rank, rank - 1);
    }

    public NationRoles withRoleMovedDown(NationRoleId roleId) {
        int rank = rankOf(roleId).orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (rank == roles.size() - 1) throw new IllegalStateException("Already the least senior role");
        return swap(rank, rank + 1);
    }

    /**
     * Only the two given positions change; every other role keeps its rank.
     */
    private NationRoles swap(int a, int b) {
        List<NationCustomRole> next = new ArrayList<>(roles);
        NationCustomRole held = next.get(a);
        next.set(a, next.get(b));
        next.set(b, held);
        return new NationRoles(next);
    }

    private NationRoles replace(NationRoleId roleId, UnaryOperator<NationCustomRole> change) {
        // An unknown id throws before any copy is made. The changed role goes back at the same
        // rank, so seniority order is kept.
        int rank = rankOf(roleId).orElseThrow(() -> new IllegalArgumentException("No such role"));
        List<NationCustomRole> next = new ArrayList<>(roles);
        next.set(rank, change.apply(next.get(rank)));
        return new NationRoles(next);
    }

    private String validateNewName(String name, NationRoleId ignoring) {
        // Shape rules are checked first. Uniqueness is checked on the trimmed name,
        // case-insensitively, among the other roles.
        String problem = NationRoleNames.validate(name);
        if (problem != null) return problem;
        String clean = name.trim();
        boolean exists = roles.stream()
                .anyMatch(role -> !role.id().equals(ignoring) && role.name().equalsIgnoreCase(clean));
        return exists ? "A role named '" + clean + "' already exists." : null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on order, so the same roles ranked differently are not equal.
        return o instanceof NationRoles that && roles.equals(that.roles);
    }

    @Override
    public int hashCode() {
        return roles.hashCode();
    }
}
