package dev.zendenex.warringnations.role;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Walks a role inheritance chain upward, from a role to its parent and so on.
 *
 * <p>A role grants its own actions plus every action granted by every role it
 * inherits. Each walk stops at a missing role or on reaching an already visited id.
 *
 * <p>The lookup is injected so this resolver stays trivially unit-testable.
 */
public final class RoleInheritanceResolver {

    private RoleInheritanceResolver() {}

    /**
     * Accumulate a role's grants with every grant inherited from its ancestors.
     *
     * @param start   the role id to start from
     * @param lookup  resolves an id to its definition (or null)
     * @param parent  reads a definition's parent id (or null)
     * @param grants  reads a definition's own grant set
     * @param result  the set to fill and return
     */
    public static <ID, ROLE, P> Set<P> effectiveGrants(
            final ID start,
            final Function<ID, ROLE> lookup,
            final Function<ROLE, ID> parent,
            final Function<ROLE, ? extends Set<P>> grants,
            final Set<P> result) {
        // Stored parent links may loop. seen.add fails on a revisited id and ends the walk, so A
        // -> B -> A adds A's and B's grants once each.
        final Set<ID> seen = new HashSet<>();
        ID cursor = start;
        while (cursor != null && seen.add(cursor)) {
            final ROLE role = lookup.apply(cursor);
            // A dangling parent id ends the chain, and grants gathered so far are kept.
            if (role == null) {
                return result;
            }
            // The result set is never cleared, so anything the caller put in it beforehand is
            // returned too.
            result.addAll(grants.apply(role));
            cursor = parent.apply(role);
        }
        return result;
    }

    /**
     * Whether any role in the chain satisfies the predicate — this role itself
     * or one it inherits.
     */
    public static <ID, ROLE> boolean anyInChainMatches(
            final ID start,
            final Function<ID, ROLE> lookup,
            final Function<ROLE, ID> parent,
            final Predicate<ROLE> predicate) {
        final Set<ID> seen = new HashSet<>();
        ID cursor = start;
        while (cursor != null && seen.add(cursor)) {
            final ROLE role = lookup.apply(cursor);
            if (role == null) {
                // A missing role counts as no match for itself and for every ancestor it would
                // have led to.
                return false;
            }
            if (predicate.test(role)) {
                return true;
            }
            cursor = parent.apply(role);
        }
        return false;
    }

    /**
     * Rejects a reparent that would make a role its own ancestor: walks from
     * {@code parentId} and throws if it reaches {@code id}.
     */
    public static <ID, ROLE> void rejectCycle(
            final ID id,
            final ID parentId,
            final Function<ID, ROLE> lookup,
            final Function<ROLE, ID> parent,
            final Supplier<? extends RuntimeException> onCycle) {
        // A role with no parent has no ancestors and cannot form a cycle.
        if (parentId == null) {
            return;
        }
        final Set<ID> seen = new HashSet<>();
        ID cursor = parentId;
        while (cursor != null) {
            // This is checked before seen, so reparenting a role to itself is rejected on the
            // first step. Setting B's parent to C while C's parent is B walks C, then B, and
            // throws.
            if (cursor.equals(id)) {
                throw onCycle.get();
            }
            if (!seen.add(cursor)) {
                return; // a pre-existing cycle that does not include id
            }
            final ROLE role = lookup.apply(cursor);
            // A missing role ends the walk without a cycle.
            cursor = role == null ? null : parent.apply(role);
        }
    }
}
