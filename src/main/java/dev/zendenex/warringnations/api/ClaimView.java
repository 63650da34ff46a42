package dev.zendenex.warringnations.api;

/** A claimed/seized chunk: dimension id string plus chunk coords. */
public record ClaimView(String dimension, int chunkX, int chunkZ) {
}
