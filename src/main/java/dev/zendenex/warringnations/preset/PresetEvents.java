package dev.zendenex.warringnations.preset;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.List;

/**
 * Holder for preset domain events; it cannot be instantiated. Applied carries plain strings, lists
 * and a count, so listeners get the outcome without holding the preset record.
 */
public final class PresetEvents {

    private PresetEvents() { }

    /**
     * Event describing a preset that has been applied to a nation.
     *
     * @param nationId            the nation ID
     * @param presetId            the preset's metadata id
     * @param presetDisplayName   the preset's display name
     * @param collection          the preset's collection
     * @param era                 the preset's era
     * @param changedFields       names of the settings that changed
     * @param treasuryCredited    the amount credited to the nation treasury
     * @param rolesCreated        the names of roles the preset created
     */
    public record Applied(
            NationId nationId,
            String presetId,
            String presetDisplayName,
            String collection,
            String era,
            List<String> changedFields,
            long treasuryCredited,
            List<String> rolesCreated
    ) implements DomainEvent { }
}
