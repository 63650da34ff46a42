package dev.zendenex.nationsandwars.client.browser;

import dev.zendenex.nationsandwars.nation.NationJoinPolicy;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** Pure browser logic over the synced {@link WnClientState.NationEntry} snapshots. */
public final class NationBrowser {

    private NationBrowser() {}

    /** Sort mode for the browser. */
    public enum SortMode {
        JOINABILITY("Joinable First"),
        ALPHABETICAL("A-Z"),
        TIER("Tier");

        private final String label;

        SortMode(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }

        public SortMode next() {
            SortMode[] all = values();
            // Wraps around, so TIER.next() is JOINABILITY.
            return all[(ordinal() + 1) % all.length];
        }
    }

    /** What the player's action on a nation card means. */
    public enum Action { JOIN, APPLY, WITHDRAW, NONE }

    /** The contextual action for a nation card, given whether the viewer has already
     *  applied: OPEN → Join, APPLICATION → Apply / Withdraw (if already applied),
     *  INVITE_ONLY → nothing. */
    public static Action actionFor(WnClientState.NationEntry nation, boolean applied) {
        NationJoinPolicy policy = NationJoinPolicy.parse(nation.joinPolicy());
        // A policy string that does not parse gives no action on the card.
        if (policy == null) return Action.NONE;
        return switch (policy) {
            case OPEN -> Action.JOIN;
            case APPLICATION -> applied ? Action.WITHDRAW : Action.APPLY;
            case INVITE_ONLY -> Action.NONE;
        };
    }

    /** The slash command a click of the given action dispatches, or null for
     *  {@link Action#NONE}. */
    public static String commandFor(Action action, String nationName) {
        return switch (action) {
            case JOIN -> "nation join " + nationName;
            case APPLY -> "nation apply " + nationName;
            case WITHDRAW -> "nation unapply " + nationName;
            // Callers must handle null here and dispatch nothing.
            case NONE -> null;
        };
    }

    /** Filtered nations for the given sort mode and search query (case-insensitive
     *  substring match on name; blank query = everything). */
    public static List<WnClientState.NationEntry> visible(List<WnClientState.NationEntry> all,
                                                          SortMode mode, String query) {
        // Filter runs before sort, so only matching nations are sorted.
        return sort(filter(all, query), mode);
    }

    public static List<WnClientState.NationEntry> filter(List<WnClientState.NationEntry> all,
                                                         String query) {
        // A blank query returns the same list instance. Otherwise the result is a new unmodifiable
        // list.
        if (query == null || query.isBlank()) return all;
        // Only outer spaces are trimmed, so inner spaces in the query must match exactly.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        return all.stream()
                .filter(n -> n.name().toLowerCase(Locale.ROOT).contains(needle))
                .toList();
    }

    public static List<WnClientState.NationEntry> sort(List<WnClientState.NationEntry> all,
                                                       SortMode mode) {
        Comparator<WnClientState.NationEntry> byName =
                Comparator.comparing(WnClientState.NationEntry::name, String.CASE_INSENSITIVE_ORDER);
        Comparator<WnClientState.NationEntry> order = switch (mode) {
            case ALPHABETICAL -> byName;
            // Highest tier weight first, with ties ordered by name.
            case TIER -> Comparator.<WnClientState.NationEntry>comparingInt(
                            n -> n.tier().weight())
                    .reversed() // heaviest tier first
                    .thenComparing(byName);
            case JOINABILITY -> Comparator.comparingInt(NationBrowser::joinRank)
                    .thenComparing(byName);
        };
        // The comparators are total up to equal names, and the stream sort is stable, so duplicate
        // names keep their input order.
        return all.stream().sorted(order).toList();
    }

    private static int joinRank(WnClientState.NationEntry nation) {
        NationJoinPolicy policy = NationJoinPolicy.parse(nation.joinPolicy());
        // An unparseable policy ranks after invite-only, so those nations sort last.
        if (policy == null) return 3;
        return switch (policy) {
            case OPEN -> 0;
            case APPLICATION -> 1;
            case INVITE_ONLY -> 2;
        };
    }
}
