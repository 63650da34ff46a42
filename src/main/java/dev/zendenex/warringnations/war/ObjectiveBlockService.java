/*
 * Turns the placing and breaking of objective blocks into changes to a war's objective map. Each
 * call returns a single ObjectiveChanged event when the map changed, and an empty list when it did
 * not.
 */
package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.nation.NationId;

import java.util.List;
import java.util.Optional;

public final class ObjectiveBlockService {

    public List<DomainEvent> onPlaced(WarRegistry wars, ClaimStore claims, NationId placer, ClaimKey chunk) {
        Optional<WarSession> objectiveWar = activeObjectiveWar(wars, placer);
        if (objectiveWar.isEmpty()) return List.of();
        // Placing a second block in a chunk that is already an objective changes nothing.
        if (objectiveWar.get().hasObjective(chunk)) return List.of();
        // The objective starts out belonging to the chunk's claim owner, or to the defender when
        // the chunk is unclaimed.
        NationId owner = claims.owner(chunk).orElse(objectiveWar.get().defender());
        objectiveWar.get().addObjective(chunk, owner);
        return List.<DomainEvent>of(new WarEvents.ObjectiveChanged(objectiveWar.get().id()));
    }

    /**
     * The breaker must be a party to the war. Only the first ongoing war that has this chunk as an
     * objective loses it, and the war's model is not checked here.
     */
    public List<DomainEvent> onBroken(WarRegistry wars, NationId breaker, ClaimKey chunk) {
        for (WarSession war : wars.allActive()) {
            if (!war.involves(breaker)) continue;
            if (!war.hasObjective(chunk)) continue;
            war.removeObjective(chunk);
            return List.<DomainEvent>of(new WarEvents.ObjectiveChanged(war.id()));
        }
        return List.of();
    }

    /**
     * When a nation is in several such wars, the first one in registry insertion order is used.
     */
    private static Optional<WarSession> activeObjectiveWar(WarRegistry wars, NationId nation) {
        return wars.allActive().stream()
                .filter(w -> w.involves(nation) && w.model() == WarModel.OBJECTIVES)
                .findFirst();
    }
}
