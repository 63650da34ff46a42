/*
 * Archived record of one ended season: its number, end time in epoch milliseconds and top nations.
 */
package dev.zendenex.nationsandwars.season;

import java.util.List;

public record SeasonSummary(int seasonNumber, long endedAtEpochMillis, List<LeaderboardEntry> topNations) {}
