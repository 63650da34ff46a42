package dev.zendenex.warringnations.preset;

import java.util.Objects;
import java.util.OptionalLong;
import java.util.Set;

/**
 * Starting economy for nation founding: optional starting treasury and tags.
 */
public record EconomyPreset(
		PresetMetadata metadata,
		OptionalLong startingTreasury,
		Set<String> tags
) {

	public EconomyPreset {
		Objects.requireNonNull(metadata, "metadata");
		// Null becomes empty, so callers never see a null treasury.
		startingTreasury = startingTreasury == null ? OptionalLong.empty() : startingTreasury;
		// Set.copyOf gives an immutable copy and throws on null elements. Later changes to the
		// caller's set do not show here.
		tags = tags == null ? Set.of() : Set.copyOf(tags);
	}
}
