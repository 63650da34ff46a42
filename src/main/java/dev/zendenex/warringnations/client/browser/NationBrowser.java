package dev.zendenex.warringnations.client.browser;

import dev.zendenex.warringnations.nation.NationJoinPolicy;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Logic behind the nation browser: how a nation's stated join policy maps to actionable
 * controls, and how the browse grid is filtered and sorted.
 */
public final class NationBrowser {

    private NationBrowser() {
    }

    /** How the browse grid can be ordered. Cycles in declaration order. */
    public enum SortMode {
        /** Open nations first, then application, then invite-only, then unknown. */
        JOINABILITY("Joinable First"),
        /** Plain A-Z by nation name. */
        ALPHABETICAL("A-Z"),
        /** Highest tier weight first. */
        TIER("Tier");

        private final String label;

        SortMode(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }

        /** The next mode in the cycle. */
        public SortMode next() {
            SortMode[] all = values();
            // The modulo wraps the last mode to the first, so TIER.next() is JOINABILITY.
            // Reordering the constants changes the cycle.
            return all[(ordinal() + 1) % all.length];
        }
    }

    /** The single control offered on a nation row. {@link #NONE} means no actionable control. */
    public enum Action {
        /** One-click join - the nation's policy is OPEN. */
        JOIN,
        /** Submit an application - APPLICATION policy, not yet applied. */
        APPLY,
        /** Pull an already-submitted application back - APPLICATION policy, already applied. */
        WITHDRAW,
        /** Nothing to do from the browser - the nation is INVITE_ONLY or its policy is unknown. */
        NONE
    }

    /**
     * The one actionable control a row offers, derived from the nation's join policy and whether
     * the player has already applied.
     */
    public static Action actionFor(WnClientState.NationEntry nation, boolean alreadyApplied) {
        NationJoinPolicy policy = NationJoinPolicy.parse(nation.joinPolicy());
        if (policy == null) {
            return Action.NONE; // unknown policy - safer to offer nothing than auto-join
        }
        // The switch covers every enum constant and has no default, so adding a policy constant
        // makes this fail to compile until it is handled.
        return switch (policy) {
            case OPEN -> Action.JOIN;
            case APPLICATION -> alreadyApplied ? Action.WITHDRAW : Action.APPLY;
            case INVITE_ONLY -> Action.NONE;
        };
    }

    /**
     * The server command an {@link Action} dispatches for the named nation, <em>without</em> the
     * command prefix. {@link Action#NONE} yields {@code null} - there is nothing to send.
     */
    public static String commandFor(Action action, String nationName) {
        return switch (action) {
            case JOIN -> "nation join " + nationName;
            case APPLY -> "nation apply " + nationName;
            case WITHDRAW -> "nation unapply " + nationName;
            // Callers must skip sending on null. Passing it to WnClientCommand.send would
            // concatenate the literal text "null".
            case NONE -> null;
        };
    }

    /**
     * The rows shown for the current browse state, in render order: {@link #filter(List, String)
     * filtered} by the search text, then {@link #sort(List, SortMode) sorted} by the active mode.
     */
    public static List<WnClientState.NationEntry> visible(List<WnClientState.NationEntry> nations,
                                                          SortMode sort, String searchText) {
        return sort(filter(nations, searchText), sort);
    }

    /**
     * Keeps only nations whose name contains the search text, case-insensitively. A null, blank
     * (or all-whitespace) query returns every nation - the grid is unfiltered.
     */
    public static List<WnClientState.NationEntry> filter(List<WnClientState.NationEntry> nations, String searchText) {
        if (searchText == null || searchText.isBlank()) {
            // Returns the caller's list itself, not a copy.
            return nations;
        }
        // Trim ignores surrounding spaces, and Locale.ROOT keeps case folding independent of the
        // player's locale.
        String needle = searchText.trim().toLowerCase(Locale.ROOT);
        return nations.stream()
                .filter(n -> n.name().toLowerCase(Locale.ROOT).contains(needle))
                .toList();
    }

    /** A new sorted list - never mutates {@code nations} - ordered by the given mode. */
    public static List<WnClientState.NationEntry> sort(List<WnClientState.NationEntry> nations, SortMode sort) {
        Comparator<WnClientState.NationEntry> byName =
                Comparator.comparing(WnClientState.NationEntry::name, String.CASE_INSENSITIVE_ORDER);
        Comparator<WnClientState.NationEntry> order = switch (sort) {
            case JOINABILITY -> Comparator.comparingInt(NationBrowser::joinRank).thenComparing(byName);
            case ALPHABETICAL -> byName;
            case TIER -> Comparator
                    .comparingInt((WnClientState.NationEntry n) -> n.tier().weight()).reversed()
                    .thenComparing(byName);
        };
        // Stream sorting is stable here, and toList returns an unmodifiable list.
        return nations.stream().sorted(order).toList();
    }

    /** Determines sort priority: OPEN(0) > APPLICATION(1) > INVITE_ONLY(2) > unknown(3). */
    private static int joinRank(WnClientState.NationEntry nation) {
        NationJoinPolicy policy = NationJoinPolicy.parse(nation.joinPolicy());
        // An unknown policy ranks last, matching actionFor offering no control for it.
        if (policy == null) {
            return 3;
        }
        return switch (policy) {
            case OPEN -> 0;
            case APPLICATION -> 1;
            case INVITE_ONLY -> 2;
        };
    }
}
