package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.nation.NationId;

import java.util.Objects;
import java.util.Optional;

/**
 * A governance entity owned by a nation.
 *
 * @param kind   the entity's kind id
 * @param parent optional id of a parent entity
 */
public record GovEntity(
        GovEntityId id,
        NationId ownerNation,
        String kind,
        Optional<GovEntityId> parent,
        String name
) {
    /**
     * Every component is required, so an entity without a parent must pass Optional.empty() rather
     * than null.
     */
    public GovEntity {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(ownerNation, "ownerNation");
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(parent, "parent");
        Objects.requireNonNull(name, "name");
    }
}
