/*
 * One immutable leaderboard row: a nation's claim count, balance and tier name.
 */
package dev.zendenex.nationsandwars.season;

import dev.zendenex.nationsandwars.nation.NationId;

public record LeaderboardEntry(NationId nationId, String nationName, int claimCount, long balance, String tierName) {}
