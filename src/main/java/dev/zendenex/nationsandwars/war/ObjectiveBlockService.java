package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.List;
import java.util.Optional;

/**
 * Bridges the Nation Banner item and objective-based wars. A banner becomes
 * an objective only during an active War of Objectives involving the placer.
 */
public final class ObjectiveBlockService {

    /**
     * Plants {objectiveChunk} as an objective of the first active OBJECTIVES war
     * involving {placer}. Called when a Nation Banner is placed.
     *
     * @param warRegistry  registry of active wars
     * @param claims       claim store (to resolve chunk ownership)
     * @param placer       nation placing the banner
     * @param objectiveChunk the chunk key of the placed banner
     */
    public List<DomainEvent> onPlaced(
            WarRegistry warRegistry,
            ClaimStore claims,
            NationId placer,
            ClaimKey objectiveChunk) {

        // Only the first matching war in registry order gets the objective. A placer with no
        // active OBJECTIVES war produces no events.
        Optional<WarSession> warOpt = activeObjectiveWar(warRegistry, placer);
        if (warOpt.isEmpty()) return List.of();
        WarSession war = warOpt.get();

        // Placing a banner on an existing objective changes nothing and emits no event, so the
        // recorded owner stays.
        if (war.hasObjective(objectiveChunk)) return List.of();

        // The objective starts with the chunk's claim owner, or the defender if unclaimed.
        Optional<NationId> ownerOpt = claims.owner(objectiveChunk);
        // A chunk claimed by a third nation keeps that nation as owner, and the engine then has
        // the attacker contest it.
        NationId currentOwner = ownerOpt.orElse(war.defender());

        war.addObjective(objectiveChunk, currentOwner);
        return List.of(new WarEvents.ObjectiveChanged(war.id()));
    }

    /**
     * Removes an objective after its banner is broken.
     */
    public List<DomainEvent> onBroken(
            WarRegistry warRegistry,
            NationId breaker,
            ClaimKey chunk) {

        // Any party to the war can remove the objective, not only its owner. Only the first
        // matching war is changed.
        for (WarSession war : warRegistry.allActive()) {
            if (!war.involves(breaker)) continue;
            if (!war.hasObjective(chunk)) continue;
            war.removeObjective(chunk);
            return List.of(new WarEvents.ObjectiveChanged(war.id()));
        }
        return List.of();
    }

    private static Optional<WarSession> activeObjectiveWar(WarRegistry registry, NationId placer) {
        return registry.allActive().stream()
                .filter(w -> w.involves(placer) && w.model() == WarModel.OBJECTIVES)
                .findFirst();
    }
}
