/*
 * Subscribes to NationEvents.Disbanded, so that each disbanded nation's relationships are dropped
 * from the registry and the resulting Released events are published on the same bus.
 */
package dev.zendenex.warringnations.nation.hierarchy;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.nation.NationEvents;

/** Wires hierarchy cleanup to nation lifecycle events. */
public final class SubordinationLifecycle {
    private SubordinationLifecycle() {}

    public static void subscribe(DomainEventBus eventBus, SubordinationRegistry registry) {
        eventBus.subscribe(NationEvents.Disbanded.class, event ->
                eventBus.publishAll(registry.onNationDisbanded(event.nationId())));
    }
}
