package dev.zendenex.warringnations.preset;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Default war type and tags of a nation's military doctrine.
 */
public record MilitaryDoctrinePreset(
		PresetMetadata metadata,
		Optional<String> warTypeId,
		Set<String> tags
) {

	public MilitaryDoctrinePreset {
		Objects.requireNonNull(metadata, "metadata");
		// The war type ID is not checked against known war types here, so an unknown ID passes
		// construction.
		warTypeId = warTypeId == null ? Optional.empty() : warTypeId;
		// The set is copied immutably, and null elements throw.
		tags = tags == null ? Set.of() : Set.copyOf(tags);
	}
}
