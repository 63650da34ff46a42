package dev.zendenex.warringnations.api.data;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.claim.ClaimEvents;
import dev.zendenex.warringnations.gov.GovEvents;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.war.WarEvents;

/**
 * Subscribes a {@link WnCustomData} store to the domain-event bus so addon data is dropped when
 * its owner is destroyed.
 */
public final class CustomDataLifecycle {
  private CustomDataLifecycle() {}

  /**
   * Every handler goes through clearAll, which does nothing and marks nothing dirty when the owner
   * has no data, so these events are safe to receive for owners without addon data.
   */
  public static void subscribe(DomainEventBus bus, WnCustomData store) {
    // Nation disbanded → drop every namespace for that nation.
    bus.subscribe(
        NationEvents.Disbanded.class,
        e -> store.clearAll(CustomDataOwner.nation(e.nationId().value())));
    // War ended → drop its data.
    bus.subscribe(
        WarEvents.Ended.class,
        e -> store.clearAll(CustomDataOwner.war(e.warId().value())));
    // Chunk unclaimed or captured → its data must not survive the owner.
    bus.subscribe(
        ClaimEvents.Unclaimed.class,
        e ->
            store.clearAll(
                CustomDataOwner.claim(
                    e.key().dimension(), e.key().chunkX(), e.key().chunkZ())));
    // Capture clears the chunk's data just like unclaim, so the new holder starts with nothing.
    // The owner key is rebuilt by CustomDataOwner.claim and must match the one addons stored
    // under.
    bus.subscribe(
        ClaimEvents.Captured.class,
        e ->
            store.clearAll(
                CustomDataOwner.claim(
                    e.key().dimension(), e.key().chunkX(), e.key().chunkZ())));
    // Government entity removed → drop its data with it.
    bus.subscribe(
        GovEvents.EntityRemoved.class,
        e -> store.clearAll(CustomDataOwner.govEntity(e.id().value())));
  }
}
