/*
 * Keeps finished season summaries in memory, in the order they were added. record and restore both
 * append to the same list, so latest is simply whichever summary was appended last. all gives
 * callers a read-only view of the list.
 */
package dev.zendenex.nationsandwars.season;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class SeasonArchiveStore {

    private final List<SeasonSummary> seasons = new ArrayList<>();

    public void record(SeasonSummary summary) {
        seasons.add(summary);
    }

    public List<SeasonSummary> all() {
        // The view is live, so it reflects later appends and clears instead of being a snapshot.
        return Collections.unmodifiableList(seasons);
    }

    public Optional<SeasonSummary> latest() {
        if (seasons.isEmpty()) {
            return Optional.empty();
        }
        // The last index holds the newest append. An empty store gives Optional.empty rather than
        // throwing.
        return Optional.of(seasons.get(seasons.size() - 1));
    }

    public void restore(SeasonSummary summary) {
        seasons.add(summary);
    }

    public void clear() {
        seasons.clear();
    }
}
