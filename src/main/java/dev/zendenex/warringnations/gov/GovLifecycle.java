package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.nation.NationEvents;

/**
 * Wires {@link GovRegistry} to nation disband events via the bus: when a nation
 * disbands, the registry is notified and the events it returns are published.
 */
public final class GovLifecycle {
    private GovLifecycle() {}

    public static void subscribe(DomainEventBus bus, GovRegistry registry) {
        // Events returned by the registry are published on the same bus, so other subscribers see
        // the follow-up events of a disband.
        bus.subscribe(NationEvents.Disbanded.class, ev ->
                bus.publishAll(registry.onNationDisbanded(ev.nationId())));
    }
}
