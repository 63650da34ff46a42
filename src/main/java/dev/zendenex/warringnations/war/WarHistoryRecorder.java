package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;

/**
 * Subscribes to {@link WarEvents.WarResolved} on the domain event bus and appends
 * a {@link WarRecord} to the {@link WarHistoryStore}.
 *
 * <p>Calls the supplied {@code onRecorded} callback after each append.
 */
public final class WarHistoryRecorder {
    private WarHistoryRecorder() {
    }

    public static void subscribe(
            DomainEventBus bus,
            WarHistoryStore store,
            NationDirectory directory,
            Runnable onRecorded) {
        // Names are resolved when the event arrives and stored in the record. The log then no
        // longer depends on the nation still being in the directory; "?" is stored if it is
        // already gone.
        bus.subscribe(WarEvents.WarResolved.class, ev -> {
            String aName = directory.findById(ev.attacker())
                    .map(Nation::name).orElse("?");
            String dName = directory.findById(ev.defender())
                    .map(Nation::name).orElse("?");
            // endedAt is the time this record is built, not a time taken from the event.
            WarRecord record = new WarRecord(
                    ev.warId(),
                    ev.attacker(), aName,
                    ev.defender(), dName,
                    ev.winner(), ev.loser(),
                    ev.warTypeId(),
                    ev.reason(),
                    ev.chunksAnnexed(),
                    System.currentTimeMillis());
            store.add(record);
            // Runs once after every append, that is, once per WarResolved event.
            onRecorded.run();
        });
    }
}
