package dev.zendenex.warringnations.season;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.claim.PendingClaimReleaseQueue;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationRanking;
import dev.zendenex.warringnations.nation.NationTreasuryService;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Executes a season wipe over the domain stores and returns the resulting
 * events.
 */
public final class SeasonWipeService {
	private SeasonWipeService() {
	}

	/**
	 * Performs a full season wipe: snapshot the leaderboard, archive it, reset
	 * every nation's progress, zero its bank, queue its held claims for release,
	 * then advance the season and reschedule.
	 */
	public static List<DomainEvent> wipe(
			NationDirectory nations,
			ClaimStore claimStore,
			PendingClaimReleaseQueue pendingReleases,
			SeasonArchiveStore archive,
			SeasonState season,
			WnGameplayConfig config,
			long nowTick,
			long nowEpochMillis,
			NationTreasuryService treasury
	) {
		List<DomainEvent> events = new ArrayList<>();

		// 1. Freeze the final standings (power rank, computed before any reset).
		int topN = Math.max(0, config.seasonLeaderboardSize());
		// The order is by power only, highest first, and the sort is stable, so ties keep the
		// order nations.all() yields. A size of 0 or less gives an empty list.
		List<LeaderboardEntry> top = nations.all().stream()
				.map(n -> {
					int claims = claimStore.claimCountFor(n.id());
					int points = NationRanking.power(claims, n.level(), n.warsWon(), n.tier().weight());
					// The balance is read here, before step 3 debits it, so the entry keeps the
					// season's final bank.
					return new AbstractMap.SimpleEntry<>(points, new LeaderboardEntry(
							n.id(),
							n.name(),
							claims,
							treasury.balanceOf(n).orElse(0L),
							n.tier().displayName()
					));
				})
				.sorted(Comparator.<Map.Entry<Integer, LeaderboardEntry>>comparingInt(Map.Entry::getKey).reversed())
				.limit(topN)
				.map(Map.Entry::getValue)
				.toList();

		// 2. Archive the standings.
		archive.record(new SeasonSummary(season.seasonNumber(), nowEpochMillis, top));

		// 3. Reset every nation, empty its treasury and queue its (still-held) claims for release.
		for (Nation nation : List.copyOf(nations.all())) {
			// The loop walks a copy because nations.add below writes back into the same directory.
			events.addAll(nation.resetForNewSeason());
			// Only a positive balance is debited; a zero or negative balance is left as it is.
			long bal = treasury.balanceOf(nation).orElse(0L);
			if (bal > 0) {
				// The key combines nation id and season number, so each nation gets one distinct
				// key per season.
				events.addAll(treasury.debit(
						nation,
						bal,
						"seasonwipe:" + nation.id() + ":" + season.seasonNumber(),
						"season wipe"
				));
			}
			nations.add(nation);
			Set<ClaimKey> claims = claimStore.claimsFor(nation.id());
			// A nation that is already queued keeps its existing release entry and is not queued a
			// second time.
			if (!claims.isEmpty() && !pendingReleases.isQueued(nation.id())) {
				pendingReleases.enqueue(nation.id(), claims, null);
			}
		}

		// This reads the season number before it advances, so the event names the season that was
		// just archived.
		events.add(new SeasonEvents.SeasonWiped(season.seasonNumber(), top.size()));

		// 4. Advance and reschedule for the next season.
		season.advanceSeason();
		// The next season is timed from the wipe tick itself.
		season.scheduleNext(nowTick, config.seasonLengthTicks());

		return events;
	}
}
