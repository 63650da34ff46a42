/*
 * Buffers casualties per war in a HashMap. drainFor removes a war's list and returns it, so each
 * casualty is handed out once; a war with nothing recorded gets an empty immutable list.
 */
package dev.zendenex.warringnations.war.composable.attrition;

import dev.zendenex.warringnations.war.WarId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class KillFeedBuffer implements KillFeed {

    private final Map<WarId, List<Casualty>> byWar = new HashMap<>();

    @Override
    public void record(Casualty casualty) {
        byWar.computeIfAbsent(casualty.warId(), id -> new ArrayList<>()).add(casualty);
    }

    @Override
    public List<Casualty> drainFor(WarId warId) {
        List<Casualty> list = byWar.remove(warId);
        return list == null ? List.of() : list;
    }
}
