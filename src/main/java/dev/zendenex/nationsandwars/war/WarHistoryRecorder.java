package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEventBus;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationDirectory;

/**
 * Subscribes to {@link WarEvents.WarResolved} and appends a {@link WarRecord} to
 * the {@link WarHistoryStore}.
 *
 * <p>Side names are snapshotted here from the {@link NationDirectory}; a nation
 * that cannot be found is recorded as {@code "?"}.
 */
public final class WarHistoryRecorder {

    /**
     * All wiring is static, so this class is never instantiated.
     */
    private WarHistoryRecorder() {
    }

    /**
     * Wires the subscription.
     *
     * @param bus           the domain event bus to listen on
     * @param history       the store the completed record is appended to
     * @param nationDirectory resolves nation ids to display names
     * @param onChange      invoked after a record is appended
     */
    public static void subscribe(
            DomainEventBus bus,
            WarHistoryStore history,
            NationDirectory nationDirectory,
            Runnable onChange
    ) {
        bus.subscribe(WarEvents.WarResolved.class, ev -> {
            // Names are taken when the event is handled, so a later rename does not change stored
            // records.
            String attackerName = nationDirectory.findById(ev.attacker())
                    .map(Nation::name).orElse("?");
            String defenderName = nationDirectory.findById(ev.defender())
                    .map(Nation::name).orElse("?");
            // The timestamp is wall-clock time at handling, not the time the war ended.
            history.add(new WarRecord(
                    ev.warId(),
                    ev.attacker(),
                    attackerName,
                    ev.defender(),
                    defenderName,
                    ev.winner(),
                    ev.loser(),
                    ev.model(),
                    ev.reason(),
                    ev.chunksAnnexed(),
                    System.currentTimeMillis()
            ));
            // This runs after the add, which may already have evicted the oldest record.
            onChange.run();
        });
    }
}
