package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.DomainEventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Expires role assignments that are due by the given time in every nation and
 * publishes the resulting events.
 */
public final class RoleExpiryService {

    public void tick(long now, NationDirectory directory, DomainEventBus bus) {
        // Iterates a copy because nations are re-added to the directory inside the loop.
        List<Nation> nations = new ArrayList<>(directory.all());
        List<DomainEvent> events = new ArrayList<>();
        for (Nation nation : nations) {
            // Only nations that actually had assignments expire are written back. All events are
            // published in one batch after the loop.
            List<DomainEvent> expired = nation.expireRoleAssignmentsDueBy(now, nation.roles().lowestRank().id());
            if (!expired.isEmpty()) directory.add(nation);
            events.addAll(expired);
        }
        bus.publishAll(events);
    }
}
