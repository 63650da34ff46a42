package dev.zendenex.warringnations.api;

/** One point in a nation's history, for trend graphs. */
public record HistorySnapshotView(long timestamp, int claimCount, int memberCount) { }
