package dev.zendenex.warringnations.nation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiPredicate;

/**
 * In-memory store for {@code (nation, player, answers)} triples – the per-applicant
 * answers attached to a nation's join application.
 *
 * <p>Sibling to {@link JoinRequestStore}: the membership of {@link JoinRequestStore} is
 * the source of truth for "who has applied", and this store carries the form payload for
 * each application. When an application is accepted, declined, withdrawn, or pruned, the
 * answers entry must be removed here too – the recipe is:
 * <pre>
 *   joinRequestStore.remove(nation, player);
 *   joinApplicationAnswersStore.remove(nation, player);
 * </pre>
 *
 * <p>Missing entries are legal – get returns an empty list.
 */
public final class JoinApplicationAnswersStore {

    /**
     * Per-(nation, player) bucket key – record type gives us a value-equality Map key.
     *
     * @param nation the applied-to {@link NationId}
     * @param player the applicant's {@link UUID}
     */
    private record Key(NationId nation, UUID player) {}

    /** Backing map – copy-on-replace semantics so a caller can't mutate a stored list in place. */
    private final Map<Key, List<String>> answers = new HashMap<>();

    /**
     * Save (or overwrite) the answer payload for {@code (nation, player)}. The
     * input list is defensively copied so subsequent caller mutations don't bleed in.
     */
    public void record(NationId nation, UUID player, List<String> payload) {
        // List.copyOf throws NullPointerException on a null payload or a null element. The stored
        // list is immutable, so it can be returned without another copy.
        answers.put(new Key(nation, player), List.copyOf(payload));
    }

    /**
     * Restore a single entry from a persisted snapshot.
     */
    public void restore(NationId nation, UUID player, List<String> payload) {
        // Goes through record, so the same copy and null rules apply. No event is involved either
        // way.
        record(nation, player, payload);
    }

    /** Fetch the recorded payload for {@code (nation, player)} or an empty list when missing. */
    public List<String> answersOf(NationId nation, UUID player) {
        // A missing entry and an entry with an empty payload both come back as an empty list.
        return answers.getOrDefault(new Key(nation, player), List.of());
    }

    /** Drop the entry for {@code (nation, player)} – no-op when absent. */
    public void remove(NationId nation, UUID player) {
        answers.remove(new Key(nation, player));
    }

    /** Drop every entry under {@code nation}. */
    public void removeNation(NationId nation) {
        // Removing through keySet removes from the backing map. This is a linear scan over all
        // entries.
        answers.keySet().removeIf(k -> k.nation().equals(nation));
    }

    /** Drop every entry from {@code player} across every nation. */
    public void removePlayer(UUID player) {
        answers.keySet().removeIf(k -> k.player().equals(player));
    }

    /**
     * Prune entries that {@code stillValid} rejects.
     *
     * @param stillValid predicate from {@code (nation, player)} → still-live application
     * @return the count of entries removed
     */
    public int pruneOrphans(BiPredicate<NationId, UUID> stillValid) {
        int before = answers.size();
        // stillValid runs once per entry. The removed count is the size difference, for example 7
        // before and 4 after returns 3.
        answers.keySet().removeIf(k -> !stillValid.test(k.nation(), k.player()));
        return before - answers.size();
    }

    /** Immutable snapshot entry for persistence – a `(nation, player, answers)` triple. */
    public record Entry(NationId nation, UUID player, List<String> answers) {}

    /**
     * Entries share the immutable stored lists. Their order follows HashMap iteration and is
     * unspecified. The returned list is unmodifiable.
     */
    public List<Entry> snapshot() {
        // Project the composite-key Key into a flat (nation, player, answers) tuple for serialization
        return answers.entrySet().stream()
            .map(e -> new Entry(e.getKey().nation(), e.getKey().player(), e.getValue()))
            .toList();
    }

    public void clear() { answers.clear(); }
}
