package dev.zendenex.warringnations.nation;

/**
 * A nation's claim and member counts as recorded at {@code timestamp}.
 */
public record NationSizeSnapshot(long timestamp, int claimCount, int memberCount) {}
