package dev.zendenex.warringnations.diplomacy;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;

/**
 * Listens for {@link DiplomacyEvents.RelationChanged} and appends each one to the
 * {@link DiplomacyHistoryStore}, resolving the two nations' current names from the live
 * {@link NationDirectory} at the moment of the change (so a later rename doesn't rewrite history).
 */
public final class DiplomacyHistoryRecorder {

    private DiplomacyHistoryRecorder() {}

    /** Subscribes one listener that appends every relation change to {@code store}. {@code onChange} runs after each append. */
    public static void subscribe(DomainEventBus bus, DiplomacyHistoryStore store, NationDirectory directory, Runnable onChange) {
        bus.subscribe(DiplomacyEvents.RelationChanged.class, event -> {
            // Names are resolved when the event fires. A nation missing from the directory is
            // recorded as "?".
            String fromName = directory.findById(event.from())
                    .map(Nation::name).orElse("?");
            String toName = directory.findById(event.to())
                    .map(Nation::name).orElse("?");
            // The timestamp is wall-clock milliseconds at the moment the listener runs.
            store.add(new DiplomacyRecord(
                    event.from(), fromName, event.to(), toName,
                    event.oldState(), event.newState(), System.currentTimeMillis()));
            // This runs after every single append, so it must tolerate being called once per
            // relation change.
            onChange.run();
        });
    }
}
