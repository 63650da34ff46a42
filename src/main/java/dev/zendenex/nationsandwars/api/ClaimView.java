package dev.zendenex.nationsandwars.api;

/** Immutable view of one land claim: the dimension it sits in plus its chunk coordinates. */
public record ClaimView(String dimension, int chunkX, int chunkZ) {}
