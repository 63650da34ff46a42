/*
 * Keeps one tribute, one vassalage and one DMZ registry, and advances all three together. Callers
 * reach each registry through its accessor to impose or restore conditions. Each tick gathers the
 * events each registry yields and publishes them to the bus as one batch: tribute events first,
 * then vassalage, then DMZ.
 */
package dev.zendenex.warringnations.war.composable.ongoing;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.api.economy.EconomyIdempotencyLedger;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationTreasuryService;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the ongoing (post-war) conditions on each tick: tribute charges, vassalage expiry,
 * and DMZ expiry.
 */
public final class OngoingConditionsTickService {

    private final TributeRegistry tribute = new TributeRegistry();
    private final VassalageRegistry vassalage = new VassalageRegistry();
    private final DmzRegistry dmz = new DmzRegistry();

    public TributeRegistry tribute() {
        return tribute;
    }

    public VassalageRegistry vassalage() {
        return vassalage;
    }

    public DmzRegistry dmz() {
        return dmz;
    }

    public void tick(long now, NationDirectory directory, DomainEventBus bus) {
        // Without a supplied treasury service, this builds a fresh one around
        // EconomyIdempotencyLedger.NOOP on every call.
        tick(now, directory, bus, new NationTreasuryService(EconomyIdempotencyLedger.NOOP));
    }

    public void tick(long now, NationDirectory directory, DomainEventBus bus, NationTreasuryService treasury) {
        List<dev.zendenex.warringnations.api.DomainEvent> events = new ArrayList<>();
        events.addAll(tribute.tick(now, directory, treasury));
        events.addAll(vassalage.tick(now));
        events.addAll(dmz.tick(now));
        bus.publishAll(events);
    }
}
