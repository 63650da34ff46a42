package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationMember;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Credits war outcomes to per-player stats: subscribes to
 * {@link WarEvents.WarResolved} and records the winning and losing nations'
 * current members in a {@link PlayerWarStatsStore}.
 */
public final class PlayerWarStatsRecorder {

    private PlayerWarStatsRecorder() {
    }

    /**
     * Subscribes the recorder to {@code eventBus}. {@code onChange} is invoked
     * after each recorded outcome.
     *
     * @param eventBus the bus to subscribe on
     * @param store    the stats store to mutate
     * @param nations  used to resolve a nation's current members
     * @param onChange fired after stats are recorded
     */
    public static void subscribe(DomainEventBus eventBus, PlayerWarStatsStore store,
                                 NationDirectory nations, Runnable onChange) {
        // Members are resolved when the event is handled, so those in each nation at that moment
        // are credited.
        eventBus.subscribe(WarEvents.WarResolved.class, e -> {
            if (e.winner() == null || e.loser() == null) {
                return; // no winner/loser pair — nothing to credit
            }
            Set<UUID> winMembers = membersOf(nations, e.winner());
            Set<UUID> lossMembers = membersOf(nations, e.loser());
            // Nothing is recorded, and onChange is not fired, when neither nation has any members
            // to credit.
            if (winMembers.isEmpty() && lossMembers.isEmpty()) {
                return;
            }
            store.recordWarOutcome(winMembers, lossMembers);
            onChange.run();
        });
    }

    /**
     * A nation missing from the directory yields an empty set, so only the other side is credited.
     */
    private static Set<UUID> membersOf(NationDirectory nations, NationId id) {
        return nations.findById(id)
                .map(Nation::members)
                .map(list -> list.stream().map(NationMember::playerId).collect(Collectors.toSet()))
                .orElse(Set.of());
    }
}
