/*
 * Describes a nation preset that links its government, economy and military doctrine presets by ID
 * strings instead of embedding them.
 */
package dev.zendenex.warringnations.preset;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;

/**
 * Flattened nation preset linking to domain presets by ID.
 */
public record NationPresetDefinition(
		PresetMetadata metadata,
		String nameTemplate,
		OptionalInt colorArgb,
		Optional<String> capitalName,
		Optional<String> governmentPresetId,
		Optional<String> economyPresetId,
		Optional<String> militaryDoctrinePresetId,
		Optional<ClaimShapePreset> claimShape,
		Set<String> tags,
		Optional<String> subNationLibraryId
) {

	public NationPresetDefinition {
		Objects.requireNonNull(metadata, "metadata");
		Objects.requireNonNull(nameTemplate, "nameTemplate");
		// isBlank rejects both the empty string and whitespace-only strings, so "  " throws here.
		if (nameTemplate.isBlank()) {
			throw new IllegalArgumentException("Nation preset nameTemplate must not be blank");
		}
		// Null optionals become empty ones, so the accessors never return null.
		colorArgb = colorArgb == null ? OptionalInt.empty() : colorArgb;
		capitalName = capitalName == null ? Optional.empty() : capitalName;
		governmentPresetId = governmentPresetId == null ? Optional.empty() : governmentPresetId;
		economyPresetId = economyPresetId == null ? Optional.empty() : economyPresetId;
		militaryDoctrinePresetId = militaryDoctrinePresetId == null ? Optional.empty() : militaryDoctrinePresetId;
		claimShape = claimShape == null ? Optional.empty() : claimShape;
		// Set.copyOf makes an unmodifiable copy that drops duplicate tags and throws on a null
		// element.
		tags = tags == null ? Set.of() : Set.copyOf(tags);
		subNationLibraryId = subNationLibraryId == null ? Optional.empty() : subNationLibraryId;
	}
}
