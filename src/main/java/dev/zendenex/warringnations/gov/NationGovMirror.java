package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.nation.NationId;

/**
 * Creates a gov entity mirror for every nation as it is created, so
 * a nation can be treated like any other gov entity.
 */
public final class NationGovMirror {

    /** Entity kind this mirror uses. */
    public static final String ENTITY_KIND = "nation";

    private NationGovMirror() {
    }

    /** Stable {@link GovEntityId} for a nation, derived from the nation's id. */
    public static GovEntityId entityIdFor(NationId nationId) {
        // The nation's UUID is reused as the entity id, so the same nation always maps to the same
        // entity id.
        return GovEntityId.of(nationId.value());
    }

    /**
     * Binds {@code directory} to {@code registry} and wires a subscriber on
     * {@code bus} that creates a gov entity for every nation-creation event,
     * publishing the resulting events back onto the bus.
     */
    public static void subscribe(DomainEventBus bus, GovRegistry registry, NationDirectory directory) {
        // The directory is bound before the subscriber is added, so the binding is already in
        // place when the first creation event is handled.
        registry.bindNationDirectory(directory);
        // Every event returned by createEntity is published back onto the same bus.
        bus.subscribe(NationEvents.Created.class, created ->
                bus.publishAll(registry.createEntity(
                        entityIdFor(created.nationId()),
                        created.nationId(),
                        ENTITY_KIND,
                        created.name(),
                        null)));
    }

}
