package dev.zendenex.warringnations.preset;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A preset holding server config overrides as key/value strings.
 *
 * @param metadata        the shared preset header.
 * @param configOverrides config keys and the values to set for them.
 * @param tags            free-form tags.
 */
public record ServerRulesetPreset(
        PresetMetadata metadata,
        Map<String, String> configOverrides,
        Set<String> tags) {

    public ServerRulesetPreset(PresetMetadata metadata, Map<String, String> configOverrides, Set<String> tags) {
        // metadata is required; every registry lookup and merge reads its id.
        this.metadata = Objects.requireNonNull(metadata, "metadata");
        // A null map becomes empty. Map.copyOf rejects null keys or values.
        this.configOverrides = configOverrides == null ? Map.of() : Map.copyOf(configOverrides);
        this.tags = tags == null ? Set.of() : Set.copyOf(tags);
    }
}
