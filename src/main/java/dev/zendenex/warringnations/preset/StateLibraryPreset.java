package dev.zendenex.warringnations.preset;

import java.util.List;
import java.util.Objects;

/**
 * A reusable bundle of sub-nation templates.
 *
 * @param metadata the shared preset header.
 * @param states   the state templates in this bundle.
 */
public record StateLibraryPreset(
        PresetMetadata metadata,
        List<StateTemplate> states) {

    public StateLibraryPreset(PresetMetadata metadata, List<StateTemplate> states) {
        // A null list becomes empty. List.copyOf rejects null templates.
        this.metadata = Objects.requireNonNull(metadata, "metadata");
        this.states = states == null ? List.of() : List.copyOf(states);
    }
}
