package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.claim.ClaimKey;

import java.util.UUID;

/**
 * A nation's capital marker – the seat of government. One per nation; the seat
 * lives on a chunk the nation owns. The chunk is the source of truth; the name is
 * the user-facing label.
 *
 * <p>Rules:
 * <ul>
 *   <li>A nation may hold at most one capital.</li>
 *   <li>The seat chunk must be owned by the holder when designated.</li>
 *   <li>Only one capital exists per chunk (else {@link CapitalStore#designate}
 *       rejects).</li>
 * </ul>
 *
 * <p>The nation is implicit (the key under which this capital is stored in
 * {@link CapitalStore}). {@link #designatedBy} carries the player who designated
 * the marker.
 */
public record NationCapital(String name, ClaimKey chunk, UUID designatedBy, long designatedAt) {

    /** A short display tag for log lines / chat formatting, e.g. {@code "minecraft:overworld [-3, 12]"}. */
    public String locationDisplay() {
        // Prints chunk coordinates, not block coordinates. The dimension is concatenated through
        // its string form.
        return chunk.dimension() + " [" + chunk.chunkX() + ", " + chunk.chunkZ() + "]";
    }
}
