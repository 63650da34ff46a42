package dev.zendenex.warringnations.client.leaderboard;

import dev.zendenex.warringnations.nation.NationRanking;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * Pure, client-side ranking of the synced nation snapshot. Every metric is already
 * derivable from {@link WnClientState.NationEntry}, so the client owns the whole
 * leaderboard with no extra server payload - a metric switch re-ranks instantly.
 *
 * <p>Sorting is descending by value with a secondary, case-insensitive order by name so
 * equal values rank deterministically.
 */
public final class NationLeaderboard {
    private NationLeaderboard() {} // stateless utility

    /** A ranking metric - which value of the snapshot the board sorts by. */
    public enum Metric {
        POWER("Power", "Most Powerful Nations"),
        CLAIMS("Claims", "Largest Nations"),
        LEVEL("Level", "Highest-Level Nations"),
        MEMBERS("Members", "Largest Nations by Membership"),
        WARS("Wars", "Most Victorious Nations");

        private final String label;
        private final String heading;

        Metric(String label, String heading) {
            this.label = label;
            this.heading = heading;
        }

        public String label() { return label; }
        public String heading() { return heading; }

        /** The next metric in declaration order, wrapping around - drives cycle buttons. */
        public Metric next() {
            Metric[] all = values();
            // Wraps from the last constant back to the first, e.g. WARS.next() is POWER, so
            // declaration order is the cycle order.
            return all[(this.ordinal() + 1) % all.length];
        }
    }

    /** One ranked nation: its rank, the row, and the numeric value behind it. */
    public record Entry(int rank, WnClientState.NationEntry nation, int value) {}

    /** The numeric value a nation scores under {@code metric}. */
    public static int valueOf(WnClientState.NationEntry nation, Metric metric) {
        // A switch expression over the enum must cover every constant, so a new Metric will not
        // compile until it is added here and in detail.
        return switch (metric) {
            case POWER -> NationRanking.power(nation.claimCount(), nation.level(), nation.warsWon(),
                    nation.tier().weight());
            case CLAIMS -> nation.claimCount();
            case LEVEL -> nation.level();
            case MEMBERS -> nation.memberCount();
            case WARS -> nation.warsWon();
        };
    }

    /** A short human detail string for the metric column, e.g. "3 claims" or "12W-4L". */
    public static String detail(WnClientState.NationEntry nation, Metric metric) {
        return switch (metric) {
            case POWER -> "power " + valueOf(nation, metric);
            case CLAIMS -> nation.claimCount() + (nation.claimCount() == 1 ? " claim" : " claims");
            case LEVEL -> "level " + nation.level();
            case MEMBERS -> nation.memberCount() + (nation.memberCount() == 1 ? " member" : " members");
            case WARS -> nation.warsWon() + "W-" + nation.warsLost() + "L";
        };
    }

    /**
     * Returns the snapshot ranked by {@code metric}, highest value first (ties broken by
     * nation name), with 1-based ranks assigned.
     */
    public static List<Entry> rank(List<WnClientState.NationEntry> nations, Metric metric) {
        ToIntFunction<WnClientState.NationEntry> value = n -> valueOf(n, metric);
        // Stream sorting is stable, so names equal ignoring case keep their input order.
        List<WnClientState.NationEntry> sorted = nations.stream()
                .sorted(Comparator.comparingInt(value).reversed()
                        .thenComparing(WnClientState.NationEntry::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
        List<Entry> ranked = new ArrayList<>(sorted.size());
        // Ranks are strictly consecutive: tied values still get distinct ranks, ordered by name.
        // An empty input yields an empty list.
        int rank = 1;
        for (WnClientState.NationEntry nation : sorted) {
            // The value is recomputed rather than carried over from the sort; it matches because
            // valueOf depends only on the entry and the metric.
            ranked.add(new Entry(rank++, nation, valueOf(nation, metric)));
        }
        return ranked;
    }
}
