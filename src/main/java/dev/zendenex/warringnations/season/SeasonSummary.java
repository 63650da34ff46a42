package dev.zendenex.warringnations.season;

import java.util.List;

/** The archived snapshot of one finished season. */
public record SeasonSummary(int seasonNumber, long endedAtEpochMillis, List<LeaderboardEntry> topNations) {
}
