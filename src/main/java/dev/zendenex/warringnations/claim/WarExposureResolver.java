/*
 * Decides whether two nations' territories are exposed to each other by war. It first checks for a
 * direct war between them; if a subordination registry is given, it also checks for a war reached
 * by walking up either nation's chain of parents or down its tree of subordinates. Each hop counts
 * only if the subordinate's policy, found by its kind id, opts that link in. A null war registry
 * counts as no war, and a null subordination registry means only direct wars count.
 */
package dev.zendenex.warringnations.claim;

import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationContext;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationPolicy;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationPolicyRegistry;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationRegistry;
import dev.zendenex.warringnations.war.composable.ComposableWarRegistry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Resolves whether any war pairing makes two nations' territories mutually exposed.
 */
public final class WarExposureResolver {
    private WarExposureResolver() {}

    /**
     * Checks run in order, in both directions, and return true at the first match. For example, if
     * A's parent P is at war with B and A's link opts in to parent wars, the first ancestor check
     * returns true.
     */
    public static boolean areAtWar(NationId first, NationId second,
                                   ComposableWarRegistry wars,
                                   SubordinationRegistry subordination) {
        if (directlyAtWar(first, second, wars)) return true;
        if (subordination == null) return false;
        if (ancestorChainExposes(first, second, wars, subordination)) return true;
        if (ancestorChainExposes(second, first, wars, subordination)) return true;
        if (descendantChainExposes(first, second, wars, subordination)) return true;
        return descendantChainExposes(second, first, wars, subordination);
    }

    private static boolean directlyAtWar(NationId first, NationId second,
                                         ComposableWarRegistry wars) {
        return wars != null && wars.isAtWar(first, second);
    }

    /**
     * Walks upward from subordinate. The walk returns false at the first link that doesn't let the
     * parent's war expose the child, so every link below the warring ancestor must opt in.
     */
    private static boolean ancestorChainExposes(NationId subordinate, NationId other,
                                                ComposableWarRegistry wars,
                                                SubordinationRegistry subordination) {
        NationId child = subordinate;
        Optional<NationId> parent = subordination.parentOf(child);
        List<NationId> seen = new ArrayList<>();
        while (parent.isPresent()) {
            NationId ancestor = parent.get();
            // A repeated ancestor means the parent chain loops, so the walk ends here instead of
            // cycling forever.
            if (seen.contains(ancestor)) return false;
            seen.add(ancestor);
            if (!linkOptsIn(child, ancestor, subordination, true)) return false;
            if (directlyAtWar(ancestor, other, wars)) return true;
            child = ancestor;
            parent = subordination.parentOf(child);
        }
        return false;
    }

    /**
     * Breadth-first walk over every subordinate below ancestor. Seeding seen with ancestor keeps a
     * loop back to it from being walked.
     */
    private static boolean descendantChainExposes(NationId ancestor, NationId other,
                                                  ComposableWarRegistry wars,
                                                  SubordinationRegistry subordination) {
        Set<NationId> seen = new HashSet<>();
        seen.add(ancestor);
        Deque<NationId> toVisit = new ArrayDeque<>(subordination.directSubordinatesOf(ancestor));
        while (!toVisit.isEmpty()) {
            NationId subordinate = toVisit.poll();
            // A nation reached twice is handled only the first time.
            if (!seen.add(subordinate)) continue;
            // A subordinate whose link doesn't opt in is skipped along with everything beneath it,
            // since its children are never queued.
            if (!linkOptsIn(subordinate, parentOfOrNull(subordinate, subordination), subordination, false)) {
                continue;
            }
            if (directlyAtWar(subordinate, other, wars)) return true;
            toVisit.addAll(subordination.directSubordinatesOf(subordinate));
        }
        return false;
    }

    private static NationId parentOfOrNull(NationId subordinate, SubordinationRegistry subordination) {
        return subordination.parentOf(subordinate).orElse(null);
    }

    /**
     * Returns false when either side is null, the subordinate has no kind, or no policy is
     * registered for that kind. parentWarSide picks which direction the policy is asked about.
     */
    private static boolean linkOptsIn(NationId subordinate, NationId parent,
                                      SubordinationRegistry subordination,
                                      boolean parentWarSide) {
        if (subordinate == null || parent == null) return false;
        String kindId = subordination.kindOf(subordinate).orElse(null);
        SubordinationPolicy policy = kindId == null
                ? null : SubordinationPolicyRegistry.get(kindId).orElse(null);
        if (policy == null) return false;
        SubordinationContext context = new SubordinationContext(subordinate, parent, kindId);
        return parentWarSide
                ? policy.parentWarExposesSubordinateTerritory(context)
                : policy.subordinateWarExposesParentTerritory(context);
    }
}
