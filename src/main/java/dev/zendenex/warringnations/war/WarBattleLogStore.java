package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Bounded in-memory log of recent capture events indexed by war. Keeps the
 * last {@link #maxEntriesPerWar} captures for any given war; the oldest entry
 * is dropped when full. Default cap is 20 entries per war.
 */
public final class WarBattleLogStore {
    public static final int DEFAULT_MAX_ENTRIES_PER_WAR = 20;

    /**
     * One captured-chunk event. {@code capturer} is the nation that took the
     * chunk; {@code oldOwner} is who held it before.
     */
    public record Battle(NationId capturer, NationId oldOwner, long capturedAtEpochMillis) {}

    private final int maxEntriesPerWar;
    private final Map<WarId, Deque<Battle>> byWar = new HashMap<>();

    public WarBattleLogStore() {
        this(DEFAULT_MAX_ENTRIES_PER_WAR);
    }

    public WarBattleLogStore(int maxEntriesPerWar) {
        // A cap below 1 is raised to 1, so a war always keeps at least its latest battle.
        this.maxEntriesPerWar = Math.max(1, maxEntriesPerWar);
    }

    public void record(WarId warId, Battle battle) {
        // A null war or battle is ignored rather than rejected.
        if (warId == null || battle == null) {
            return;
        }
        Deque<Battle> deque = byWar.computeIfAbsent(warId, k -> new ArrayDeque<>());
        deque.addLast(battle);
        // The oldest entry is at the head and the newest at the tail. With a cap of 20, the 21st
        // record drops the first.
        while (deque.size() > maxEntriesPerWar) {
            deque.removeFirst();
        }
    }

    /**
     * Returns up to {@code max} most-recent battles of the war, newest first.
     */
    public List<Battle> recent(WarId warId, int max) {
        Deque<Battle> deque = byWar.get(warId);
        if (deque == null || deque.isEmpty()) {
            return List.of();
        }
        List<Battle> out = new ArrayList<>(Math.min(max, deque.size()));
        // This walks from tail to head, so the result is newest first.
        Iterator<Battle> it = deque.descendingIterator();
        while (it.hasNext() && out.size() < max) {
            out.add(it.next());
        }
        return out;
    }

    public void clear(WarId warId) {
        byWar.remove(warId);
    }

    public void clear() {
        byWar.clear();
    }
}
