/*
 * Ends the current season in one pass. It ranks nations by claim count and archives the top
 * entries. It then resets every nation and zeroes its balance, and queues any land still owned for
 * gradual release. Finally it records a wipe event, advances the season counter and schedules the
 * next wipe. The events each step produces are collected and returned, in order, to the caller.
 */
package dev.zendenex.nationsandwars.season;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.WnGameplayConfig;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.claim.PendingClaimReleaseQueue;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationDirectory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public final class SeasonWipeService {

    private SeasonWipeService() {}

    public static List<DomainEvent> wipe(
            NationDirectory directory,
            ClaimStore claims,
            PendingClaimReleaseQueue releaseQueue,
            SeasonArchiveStore archive,
            SeasonState seasonState,
            WnGameplayConfig config,
            long currentTick,
            long endedAtEpochMillis) {
        List<DomainEvent> events = new ArrayList<>();

        // A negative configured size is clamped to zero, which gives an empty leaderboard;
        // Stream.limit would throw on a negative argument.
        int topSize = Math.max(0, config.seasonLeaderboardSize());
        // Entries are sorted by claim count, highest first. The stream sort is stable, so nations
        // with equal counts keep the order directory.all() yields; balance and tier never break
        // ties.
        List<LeaderboardEntry> leaderboard = directory.all().stream()
                .map(nation -> new LeaderboardEntry(
                        nation.id(),
                        nation.name(),
                        claims.claimCountFor(nation.id()),
                        nation.balance(),
                        nation.tier().displayName()))
                .sorted(Comparator.comparingInt(LeaderboardEntry::claimCount).reversed())
                .limit(topSize)
                .toList();
        // The summary is archived before the reset loop, so it captures pre-wipe claim counts and
        // balances under the number of the season being ended.
        archive.record(new SeasonSummary(
                seasonState.seasonNumber(),
                endedAtEpochMillis,
                leaderboard));

        // Reset each nation for the new season and zero its balance,
        // keeping the directory entries in place.
        for (Nation nation : List.copyOf(directory.all())) {
            events.addAll(nation.resetForNewSeason());
            // Adding the negated balance brings it to zero: a balance of 250 adds -250. The
            // balance is read after resetForNewSeason, so whatever balance remains after that
            // reset is also cleared.
            long negativeBalance = -nation.balance();
            events.addAll(nation.addBalance(negativeBalance));
            directory.add(nation);

            // Enqueue every chunk the nation still owns for gradual
            // release. Already-queued nations are not re-enqueued.
            Set<ClaimKey> owned = claims.claimsFor(nation.id());
            if (!owned.isEmpty() && !releaseQueue.isQueued(nation.id())) {
                releaseQueue.enqueue(nation.id(), owned, null);
            }
        }

        // The season number is read before advanceSeason, so it matches the archived summary. The
        // size may be below the configured size when there are fewer nations.
        events.add(new SeasonEvents.SeasonWiped(seasonState.seasonNumber(), leaderboard.size()));
        seasonState.advanceSeason();
        // The next wipe counts from the tick this wipe ran on, not from the previously scheduled
        // tick.
        seasonState.scheduleNext(currentTick, config.seasonLengthTicks());
        return events;
    }
}
