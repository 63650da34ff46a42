/*
 * Holds a government preset: metadata, an optional tier and join policy, and a role list. The
 * compact constructor turns null optionals into empty ones.
 */
package dev.zendenex.warringnations.preset;

import dev.zendenex.warringnations.nation.NationJoinPolicy;
import dev.zendenex.warringnations.nation.NationTier;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Government shape for founding: default tier/join policy and starting role definitions.
 */
public record GovernmentPreset(
		PresetMetadata metadata,
		Optional<NationTier> tier,
		Optional<NationJoinPolicy> joinPolicy,
		List<RolePreset> roles
) {

	public GovernmentPreset {
		Objects.requireNonNull(metadata, "metadata");
		tier = tier == null ? Optional.empty() : tier;
		joinPolicy = joinPolicy == null ? Optional.empty() : joinPolicy;
		// List.copyOf returns an unmodifiable copy, so later edits to the caller's list do not
		// reach the record; it throws on any null role.
		roles = roles == null ? List.of() : List.copyOf(roles);
	}
}
