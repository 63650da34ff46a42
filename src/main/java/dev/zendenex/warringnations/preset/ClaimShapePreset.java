/*
 * Holds a starting claim shape plus an optional chunk radius. The constructor rejects a null shape
 * and turns a null radius into an empty OptionalInt.
 */
package dev.zendenex.warringnations.preset;

import java.util.Objects;
import java.util.OptionalInt;

/**
 * Starting chunk shape applied after founding.
 */
public record ClaimShapePreset(Shape shape, OptionalInt radiusChunks) {

	public enum Shape {
		NONE,
		SQUARE_RADIUS
	}

	public ClaimShapePreset {
		Objects.requireNonNull(shape, "shape");
		radiusChunks = radiusChunks == null ? OptionalInt.empty() : radiusChunks;
	}

	public static final ClaimShapePreset NONE = new ClaimShapePreset(Shape.NONE, OptionalInt.empty());
}
