package dev.zendenex.warringnations.preset;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

/**
 * One state inside a {@link StateLibraryPreset}, with optional presentation values and
 * optional economy and government preset references.
 *
 * @param stateName          the state's name.
 * @param capitalName        optional capital city name.
 * @param colorArgb          optional ARGB color.
 * @param economyPresetId    optional economy preset id.
 * @param governmentPresetId optional government preset id.
 * @param tags               tags for the state.
 */
public record StateTemplate(
        String stateName,
        Optional<String> capitalName,
        OptionalInt colorArgb,
        Optional<String> economyPresetId,
        Optional<String> governmentPresetId,
        Set<String> tags) {

    public StateTemplate(String stateName, Optional<String> capitalName, OptionalInt colorArgb,
                         Optional<String> economyPresetId, Optional<String> governmentPresetId,
                         Set<String> tags) {
        // stateName must be non-null and non-blank; validation messages identify a state by this
        // name.
        this.stateName = Objects.requireNonNull(stateName, "stateName");
        if (stateName.isBlank()) {
            throw new IllegalArgumentException("State template stateName must not be blank");
        }
        // Null Optionals become empty so that PresetRegistry.validate can call filter and
        // ifPresent without null checks.
        this.capitalName = capitalName == null ? Optional.empty() : capitalName;
        this.colorArgb = colorArgb == null ? OptionalInt.empty() : colorArgb;
        this.economyPresetId = economyPresetId == null ? Optional.empty() : economyPresetId;
        this.governmentPresetId = governmentPresetId == null ? Optional.empty() : governmentPresetId;
        // A null set becomes empty. Set.copyOf makes the set immutable and throws on null tags.
        this.tags = tags == null ? Set.of() : Set.copyOf(tags);
    }
}
