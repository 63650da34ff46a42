package dev.zendenex.warringnations.season;

import dev.zendenex.warringnations.nation.NationId;

/** One row of a season's final standings. */
public record LeaderboardEntry(
		NationId nationId,
		String nationName,
		int claimCount,
		long balance,
		String tierName
) {
}
