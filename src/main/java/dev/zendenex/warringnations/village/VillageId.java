package dev.zendenex.warringnations.village;

import java.util.Objects;
import java.util.UUID;

/**
 * Stable identifier for a {@link Village}. Wraps a {@link UUID} for type safety
 * across modules (so a {@code VillageId} can never be silently swapped for a
 * raw {@link UUID} or, e.g., a {@link dev.zendenex.warringnations.nation.NationId}),
 * mirroring the {@code NationId} value object.
 */
public record VillageId(UUID value) {
	public VillageId {
		// Null is rejected, so value() is never null and toString cannot throw.
		Objects.requireNonNull(value);
	}

	public static VillageId random() {
		// Each call yields a fresh random id; nothing here checks it against ids already in use.
		return new VillageId(UUID.randomUUID());
	}

	public static VillageId of(final UUID uuid) {
		return new VillageId(uuid);
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
