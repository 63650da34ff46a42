/*
 * Turns a rebellion's participants into a new nation at war with the nation they left, collecting
 * the domain events of each step in order. Members leave the origin first. The founder then
 * creates the new nation under a freshly minted id, and the other participants join it. Finally
 * the new nation declares a war of the configured composable type on the origin.
 */
package dev.zendenex.warringnations.rebellion;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.composable.ComposableWarRegistry;
import dev.zendenex.warringnations.war.composable.ComposableWarState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Resolves a successful rebellion: splits {@code participants} off from {@code nationId},
 * founds a brand-new nation created by the founder, auto-declares a composable war
 * from the new nation against the origin, and returns the resulting events.
 */
public final class RebellionService {
    private RebellionService() {
    }

    public static List<DomainEvent> execute(
            NationDirectory directory,
            ComposableWarRegistry composableWars,
            WnGameplayConfig gameplayConfig,
            NationId nationId,
            Set<UUID> participants,
            UUID founder,
            String newNationName
    ) {
        Nation origin = directory.findById(nationId).orElseThrow(() -> new IllegalStateException("Your nation no longer exists"));
        // The founder must be among the participants; otherwise the call throws before changing
        // anything.
        if (!participants.contains(founder)) {
            throw new IllegalStateException("You are not part of this rebellion");
        }
        List<DomainEvent> events = new ArrayList<>();
        for (UUID uuid : participants) {
            // Participants no longer in the origin are skipped here, but they are still added to
            // the new nation below.
            if (origin.hasMember(uuid)) {
                events.addAll(origin.removeMember(directory, uuid));
            }
        }
        NationId newIdentity = directory.mintNationId(founder, newNationName);
        events.addAll(Nation.create(directory, newIdentity, newNationName, founder));
        Nation newNation = directory.findById(newIdentity).orElseThrow();
        for (UUID uuid : participants) {
            // The founder was already passed to Nation.create, so only the other participants are
            // added here.
            if (uuid.equals(founder)) {
                continue;
            }
            events.addAll(newNation.addMember(directory, uuid));
        }

        String warType = gameplayConfig.warModel().composableWarTypeId();
        events.addAll(ComposableWarState.declare(
                composableWars, WarId.random(), newIdentity, nationId, warType, gameplayConfig));

        return events;
    }
}
